/*
 * Confirms delivery of one order with the code the user typed. Success clears the pending order
 * and the code and bumps the refresh counter. Failure records an error message.
 */
package com.dralalio.runruncampus

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

internal suspend fun completeOrder(
    authorization: String,
    order: RemoteOrder,
    completionCode: MutableState<String>,
    completionOrder: MutableState<RemoteOrder?>,
    refreshKey: MutableIntState,
    completionError: MutableState<String?>,
    completionSubmitting: MutableState<Boolean>
) {
    runCatching {
        CampusApiClient.api.completeOrder(
            authorization,
            order.id,
            CompleteOrderRequest(completionCode.value)
        )
    }.onSuccess {
        // Success drops the pending order and the typed code, so the next completion starts empty.
        completionOrder.value = null
        completionCode.value = ""
        refreshKey.intValue = refreshKey.intValue + 1
    }.onFailure { error ->
        completionError.value = error.message ?: "确认送达失败"
    }
    // This runs after either outcome, so the submitting flag is reset once the request ends.
    completionSubmitting.value = false
}
