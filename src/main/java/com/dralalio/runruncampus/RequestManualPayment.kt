/*
 * Sends a manual-payment notice for an order, then bumps the refresh counter on success or stores
 * an error message when the call fails.
 */
package com.dralalio.runruncampus

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

internal suspend fun requestManualPayment(
    authorization: String,
    order: RemoteOrder,
    refreshKeyState: MutableIntState,
    errorMessageState: MutableState<String?>
) {
    runCatching {
        CampusApiClient.api.requestManualPayment(authorization, order.id)
    }.onSuccess {
        refreshKeyState.intValue += 1
    }.onFailure { error ->
        errorMessageState.value = error.message ?: "付款通知发送失败"
    }
}
