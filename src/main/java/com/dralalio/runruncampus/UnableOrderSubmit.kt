/*
 * Suspending submit of an unable-to-deliver report for one order with the trimmed reason; success
 * clears the active-location id only if it matches this order, clears the pending order and bumps
 * refresh, while failure stores the error.
 */
package com.dralalio.runruncampus

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

internal suspend fun submitUnableOrder(
    authorization: String,
    order: RemoteOrder,
    unableReason: MutableState<String>,
    activeLocationOrderId: MutableState<Long?>,
    unableOrder: MutableState<RemoteOrder?>,
    refreshKey: MutableIntState,
    unableError: MutableState<String?>,
    unableSubmitting: MutableState<Boolean>
) {
    runCatching {
        CampusApiClient.api.reportUnable(
            authorization = authorization,
            id = order.id,
            request = UnableOrderRequest(reason = unableReason.value.trim())
        )
    }.onSuccess {
        if (activeLocationOrderId.value == order.id) activeLocationOrderId.value = null
        unableOrder.value = null
        refreshKey.intValue += 1
    }.onFailure {
        unableError.value = it.message ?: "申请改派失败"
    }
    // Runs after either outcome, so the submitting flag is reset whether the call succeeded or
    // failed.
    unableSubmitting.value = false
}
