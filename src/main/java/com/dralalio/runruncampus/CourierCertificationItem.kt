/*
 * Draws one entry of the courier certification list. It takes the application at the given index
 * and passes it, together with the caller's shared state holders for the in-flight id, revision
 * counter, error text and rejection target and reason, to CourierReviewCardContent. CardContent
 * from that object then fills the card, and it works on the same list-level state the caller
 * reads.
 */
package com.dralalio.runruncampus

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.graphics.Color
import kotlinx.coroutines.CoroutineScope

// Row content of the courier certification list: one white card per application.
@Composable
internal fun LazyItemScope.CourierCertificationItem(
    items: List<RemoteCourierCertification>,
    index: Int,
    coroutineScope: CoroutineScope,
    authorization: String,
    processingId: MutableState<Long?>,
    revision: MutableIntState,
    errorMessage: MutableState<String?>,
    rejectionApplication: MutableState<RemoteCourierCertification?>,
    rejectionReason: MutableState<String>,
) {
    // index must lie within items, or this throws IndexOutOfBoundsException.
    val certification = items[index]
    Card(colors = CardDefaults.cardColors(containerColor = Color.White)) {
        // with makes the new object the receiver so CardContent resolves as its member; a fresh
        // object is built on every recomposition.
        with(CourierReviewCardContent(
            certification = certification,
            scope = coroutineScope,
            authorization = authorization,
            processingId = processingId,
            revision = revision,
            errorMessage = errorMessage,
            rejectionApplication = rejectionApplication,
            rejectionReason = rejectionReason,
        )) { CardContent() }
    }
}
