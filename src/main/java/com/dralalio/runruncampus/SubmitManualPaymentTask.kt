/*
 * Submits a manual payment reference for one order and reflects the result in caller-owned Compose
 * state; the input is cleared only on success, so a failed attempt keeps what the user typed.
 */
package com.dralalio.runruncampus

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

internal class SubmitManualPaymentTask(
    private val authorization: String,
    private val order: RemoteOrder,
    private val payerReference: MutableState<String>,
    private val manualPaymentOrder: MutableState<RemoteOrder?>,
    private val refreshKey: MutableIntState,
    private val manualPaymentError: MutableState<String?>,
    private val manualPaymentSubmitting: MutableState<Boolean>
) {
    suspend fun execute() {
        runCatching {
            CampusApiClient.api.submitManualPayment(
                authorization,
                order.id,
                SubmitManualPaymentRequest(payerReference.value.trim())
            )
        }.onSuccess {
            manualPaymentOrder.value = null
            payerReference.value = ""
            refreshKey.intValue += 1
        }.onFailure {
            manualPaymentError.value = it.message ?: "付款信息提交失败"
        }
        manualPaymentSubmitting.value = false
    }
}
