package com.dralalio.runruncampus

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

internal suspend fun observePaymentStatus(
    authorization: String,
    outTradeNo: String,
    pendingPaymentNoState: MutableState<String?>,
    refreshKeyState: MutableIntState,
    errorMessageState: MutableState<String?>
) {
    runCatching {
        CampusApiClient.api.paymentStatus(authorization, outTradeNo)
    }.onSuccess { payment ->
        if (payment.status != RemotePaymentStatus.PENDING) pendingPaymentNoState.value = null
        // Bumped on every successful check, including pending ones.
        refreshKeyState.intValue += 1
    }.onFailure { error ->
        errorMessageState.value = error.message ?: "支付状态确认失败，请手动刷新"
    }
}
