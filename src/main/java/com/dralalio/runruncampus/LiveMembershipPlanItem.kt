/*
 * Renders one plan card in a lazy list, turning purchase off while the overview reports an active
 * membership, and stores the tapped plan in shared selection state.
 */
package com.dralalio.runruncampus

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember

@Composable
fun LazyItemScope.LiveMembershipPlanItem(
    items: List<RemoteMembershipPlan>,
    overviewDelegate: MutableState<RemoteMembershipOverview?>,
    selectedPlanDelegate: MutableState<RemoteMembershipPlan?>,
    index: Int,
) {
    val plan = items[index]
    val overview by overviewDelegate
    val purchaseEnabled = overview?.active == null
    // Keyed on plan, so the click lambda is rebuilt only when the plan at this index changes.
    val onSelect = remember(plan) { { selectedPlanDelegate.value = plan } }
    LivePlanCard(
        plan = plan,
        enabled = purchaseEnabled,
        onClick = onSelect,
    )
}
