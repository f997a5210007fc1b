/*
 * Cancels one order through the remote API; success bumps a shared refresh counter and failure
 * stores a message for the UI.
 */
package com.dralalio.runruncampus

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

internal suspend fun cancelOrder(
    authorization: String,
    order: RemoteOrder,
    refreshKey: MutableIntState,
    errorMessage: MutableState<String?>
) {
    // runCatching catches every Throwable, so coroutine cancellation also ends up in onFailure.
    runCatching {
        CampusApiClient.api.cancelOrder(authorization, order.id)
    }.onSuccess {
        refreshKey.intValue = refreshKey.intValue + 1
    }.onFailure { error ->
        errorMessage.value = error.message ?: "取消订单失败"
    }
}
