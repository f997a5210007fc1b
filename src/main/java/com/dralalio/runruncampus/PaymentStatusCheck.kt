/*
 * Asks the server for a payment's status by trade number. A paid result clears the pending marker,
 * and any successful response bumps the revision counter.
 */
package com.dralalio.runruncampus

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

internal suspend fun checkPaymentStatus(
    authorization: String,
    outTradeNo: String,
    pendingPaymentNo: MutableState<String?>,
    revision: MutableIntState,
    errorMessage: MutableState<String?>,
) {
    val result = runCatching { CampusApiClient.api.paymentStatus(authorization, outTradeNo) }
    result.onSuccess { payment ->
        if (payment.status == RemotePaymentStatus.PAID) {
            pendingPaymentNo.value = null
        }
        // Incremented whether or not the payment is paid yet; an unpaid result leaves the pending
        // number set.
        revision.intValue += 1
    }
    result.onFailure { error ->
        errorMessage.value = error.message ?: "支付状态确认失败，请手动刷新"
    }
}
