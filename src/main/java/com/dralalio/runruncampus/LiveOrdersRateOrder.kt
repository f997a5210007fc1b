/*
 * Sends a score and an optional comment for one order. Success clears the order being rated and
 * bumps the refresh counter. Failure records an error, and the submitting flag is reset either
 * way.
 */
package com.dralalio.runruncampus

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

internal suspend fun rateOrder(
    authorization: String,
    order: RemoteOrder,
    ratingScore: MutableIntState,
    ratingComment: MutableState<String>,
    ratingOrder: MutableState<RemoteOrder?>,
    refreshKey: MutableIntState,
    ratingError: MutableState<String?>,
    ratingSubmitting: MutableState<Boolean>
) {
    runCatching {
        CampusApiClient.api.rateOrder(
            authorization,
            order.id,
            CreateOrderRatingRequest(
                ratingScore.intValue,
                ratingComment.value.trim().ifBlank { null }
            )
        )
    }.onSuccess {
        ratingOrder.value = null
        // The score and comment are left as they are; only the order being rated is cleared.
        refreshKey.intValue = refreshKey.intValue + 1
    }.onFailure { error ->
        ratingError.value = error.message ?: "评价提交失败"
    }
    ratingSubmitting.value = false
}
