/*
 * Asks the server to mark an order as picked up, then bumps the refresh counter on success or
 * stores an error message on failure.
 */
package com.dralalio.runruncampus

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

internal suspend fun markPickedUp(
    authorization: String,
    order: RemoteOrder,
    refreshKeyState: MutableIntState,
    errorMessageState: MutableState<String?>
) {
    runCatching {
        CampusApiClient.api.markPickedUp(authorization, order.id)
    }.onSuccess {
        // Writing a new value to the state, for example 3 to 4, notifies Compose readers of that
        // counter.
        refreshKeyState.intValue += 1
    }.onFailure { error ->
        errorMessageState.value = error.message ?: "更新订单失败"
    }
}
