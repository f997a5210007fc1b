/*
 * Requests a membership purchase for a plan and writes the outcome into shared UI state. An unpaid
 * order that carries payment parameters launches WeChat Pay and records its trade number as
 * pending. Any other order clears the selection and bumps the revision counter. Failures set the
 * error message.
 */
package com.dralalio.runruncampus

import android.content.Context
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

internal suspend fun purchaseMembership(
    authorization: String,
    plan: RemoteMembershipPlan,
    selectedPlan: MutableState<RemoteMembershipPlan?>,
    revision: MutableIntState,
    context: Context,
    pendingPaymentNo: MutableState<String?>,
    errorMessage: MutableState<String?>,
    purchasing: MutableState<Boolean>,
) {
    runCatching {
        CampusApiClient.api.purchaseMembership(authorization, PurchaseMembershipRequest(plan.type))
    }.onSuccess { payment ->
        val payParameters = payment.payParameters
        // An already-paid order, or one without parameters, counts as finished at once.
        if (payment.status != RemotePaymentStatus.PAID && payParameters != null) {
            runCatching { WechatPayLauncher.launch(context, payParameters) }
                .onSuccess {
                    pendingPaymentNo.value = payment.outTradeNo
                    // The pending trade number is kept while the selection closes, so the payment
                    // can be checked later.
                    selectedPlan.value = null
                }
                .onFailure { error -> errorMessage.value = error.message ?: "无法调起微信支付" }
        } else {
            selectedPlan.value = null
            revision.intValue += 1
        }
    }.onFailure { error ->
        errorMessage.value = error.message ?: "月卡开通失败"
    }
    // Reached after success or failure alike, so the busy flag is reset either way.
    purchasing.value = false
}
