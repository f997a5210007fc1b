/*
 * Picks and performs the main action on an order card. OrderPrimaryActionButton chooses a label
 * with a when over role, payment method, payment status, manual payment status, order status and
 * the package-size flag. It passes an OrderPrimaryAction that repeats the same when to decide what
 * the tap does. A tap starts a WeChat payment, opens the manual payment, package-size or
 * completion dialog by setting shared states, or launches markPickedUp or requestManualPayment on
 * the scope.
 */
package com.dralalio.runruncampus

import android.content.Context

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

@Composable
internal fun OrderPrimaryActionButton(
    session: AppSession,
    order: RemoteOrder,
    needsPackageSizeConfirmation: Boolean,
    scope: CoroutineScope,
    authorization: String,
    refreshKey: MutableIntState,
    context: Context,
    pendingPaymentNo: MutableState<String?>,
    errorMessage: MutableState<String?>,
    manualPaymentOrder: MutableState<RemoteOrder?>,
    payerReference: MutableState<String>,
    manualPaymentError: MutableState<String?>,
    packageSizeOrder: MutableState<RemoteOrder?>,
    packageSizeError: MutableState<String?>,
    selectedPackageServiceType: MutableState<String?>,
    completionOrder: MutableState<RemoteOrder?>,
    completionCode: MutableState<String>,
    completionError: MutableState<String?>
) {
    // The branches here and in OrderPrimaryAction must keep the same conditions in the same order,
    // since the first match wins and the label must name what the tap will do.
    val label = when {
        // Example: a customer with an unpaid WECHAT_APP order gets the pay label. Once the order
        // is paid, the same customer falls through to the size-and-service label.
        session.role == AccountRole.CUSTOMER &&
            order.paymentMethod == RemoteOrderPaymentMethod.WECHAT_APP &&
            order.paymentStatus == RemoteOrderPaymentStatus.UNPAID -> "付款"
        // REJECTED counts the same as AWAITING_PAYMENT, so a rejected manual payment lets the
        // customer open the QR code again.
        session.role == AccountRole.CUSTOMER &&
            order.paymentMethod == RemoteOrderPaymentMethod.PERSONAL_QR_MANUAL &&
            order.paymentStatus == RemoteOrderPaymentStatus.UNPAID &&
            (order.manualPaymentStatus == RemoteManualPaymentStatus.AWAITING_PAYMENT || order.manualPaymentStatus == RemoteManualPaymentStatus.REJECTED) -> "查看收款码"
        // Every other customer order stops here, so the branches below only ever apply to
        // non-customer roles.
        session.role == AccountRole.CUSTOMER -> "修改尺寸与服务"
        order.status == RemoteOrderStatus.ACCEPTED && needsPackageSizeConfirmation -> "修改尺寸与服务"
        order.status == RemoteOrderStatus.ACCEPTED -> "开始配送"
        // Reached only for a non-customer order that is not ACCEPTED. An unpaid manual-QR order
        // gets the confirm-receipt label instead of the completion one.
        order.paymentMethod == RemoteOrderPaymentMethod.PERSONAL_QR_MANUAL &&
            order.paymentStatus == RemoteOrderPaymentStatus.UNPAID -> "确认收款"
        else -> "完成订单"
    }

    // The handler captures needsPackageSizeConfirmation and the other values as they are now, and
    // each composition builds it anew with the current values.
    ActionButton(
        label = label,
        onClick = OrderPrimaryAction(
            session, order, needsPackageSizeConfirmation, scope, authorization, context, refreshKey, pendingPaymentNo, errorMessage,
            manualPaymentOrder, payerReference, manualPaymentError, packageSizeOrder, packageSizeError, selectedPackageServiceType,
            completionOrder, completionCode, completionError
        )
    )
}

/**
 * The tap behind the order's main button. Its branches follow the labels the caller gives, in the
 * same order, so the first match is what the label named.
 */
internal class OrderPrimaryAction(
    private val session: AppSession,
    private val order: RemoteOrder,
    private val needsPackageSizeConfirmation: Boolean,
    private val coroutineScope: CoroutineScope,
    private val authorization: String,
    private val context: Context,
    private val refreshKey: MutableIntState,
    private val pendingPaymentNo: MutableState<String?>,
    private val errorMessage: MutableState<String?>,
    private val manualPaymentOrder: MutableState<RemoteOrder?>,
    private val payerReference: MutableState<String>,
    private val manualPaymentError: MutableState<String?>,
    private val packageSizeOrder: MutableState<RemoteOrder?>,
    private val packageSizeError: MutableState<String?>,
    private val selectedPackageServiceType: MutableState<String?>,
    private val completionOrder: MutableState<RemoteOrder?>,
    private val completionCode: MutableState<String>,
    private val completionError: MutableState<String?>
) : (() -> Unit) {
    override fun invoke() {
        when {
            session.role == AccountRole.CUSTOMER &&
                order.paymentMethod == RemoteOrderPaymentMethod.WECHAT_APP &&
                order.paymentStatus == RemoteOrderPaymentStatus.UNPAID -> {
                startPayment(
                    scope = coroutineScope,
                    authorization = authorization,
                    refreshKey = refreshKey,
                    context = context,
                    pendingPaymentNo = pendingPaymentNo,
                    errorMessage = errorMessage,
                    order = order
                )
            }

            session.role == AccountRole.CUSTOMER &&
                order.paymentMethod == RemoteOrderPaymentMethod.PERSONAL_QR_MANUAL &&
                order.paymentStatus == RemoteOrderPaymentStatus.UNPAID &&
                (order.manualPaymentStatus == RemoteManualPaymentStatus.AWAITING_PAYMENT || order.manualPaymentStatus == RemoteManualPaymentStatus.REJECTED) -> {
                showManualPayment(
                    manualPaymentOrder = manualPaymentOrder,
                    payerReference = payerReference,
                    manualPaymentError = manualPaymentError,
                    order = order
                )
            }

            // Unlike the branch below, this one leaves selectedPackageServiceType as it was.
            session.role == AccountRole.CUSTOMER -> {
                packageSizeOrder.value = order
                packageSizeError.value = null
            }

            order.status == RemoteOrderStatus.ACCEPTED && needsPackageSizeConfirmation -> {
                packageSizeOrder.value = order
                // Preselects the order's current service type, so the dialog starts from what the
                // order already has.
                selectedPackageServiceType.value = order.serviceType
                packageSizeError.value = null
            }

            // markPickedUp runs in a new coroutine on the scope, so the tap returns before the
            // request ends. It is handed refreshKey and errorMessage.
            order.status == RemoteOrderStatus.ACCEPTED -> coroutineScope.launch {
                markPickedUp(authorization, order, refreshKey, errorMessage)
            }

            order.paymentMethod == RemoteOrderPaymentMethod.PERSONAL_QR_MANUAL &&
                order.paymentStatus == RemoteOrderPaymentStatus.UNPAID -> {
                coroutineScope.launch {
                    // Same pattern for requestManualPayment, reached for an unpaid manual-QR order
                    // seen by a non-customer.
                    requestManualPayment(authorization, order, refreshKey, errorMessage)
                }
            }

            else -> {
                // Any remaining order opens the completion dialog with an empty code and no error.
                completionOrder.value = order
                completionCode.value = ""
                completionError.value = null
            }
        }
    }
}

/**
 * Creates the WeChat payment for the order and hands it to WeChat. Only a launched payment keeps
 * its trade number, so WeChat's return can ask for its status; a payment the server already counts
 * as paid just reloads.
 */
internal fun startPayment(
    scope: CoroutineScope,
    authorization: String,
    refreshKey: MutableIntState,
    context: Context,
    pendingPaymentNo: MutableState<String?>,
    errorMessage: MutableState<String?>,
    order: RemoteOrder
) {
    scope.launch {
        runCatching { CampusApiClient.api.createOrderPayment(authorization, order.id) }
            .onSuccess { payment ->
                val payParameters = payment.payParameters
                // Example: a status of PAID, or a response without payParameters, skips WeChat and
                // goes to the else branch.
                if (payment.status != RemotePaymentStatus.PAID && payParameters != null) {
                    // The WeChat launch has its own runCatching, so a failure there shows a launch
                    // error rather than the create-payment error.
                    runCatching { WechatPayLauncher.launch(context, payParameters) }
                        .onSuccess { pendingPaymentNo.value = payment.outTradeNo }
                        .onFailure { error -> errorMessage.value = error.message ?: "无法调起微信支付" }
                } else {
                    // Each increment gives the key a new value, for example 4 becomes 5, which
                    // Compose readers of refreshKey see as a state change.
                    refreshKey.intValue += 1
                }
            }
            .onFailure { error -> errorMessage.value = error.message ?: "创建支付失败" }
    }
}

/**
 * Opens the manual QR payment dialog for the order with an empty payer reference.
 */
internal fun showManualPayment(
    manualPaymentOrder: MutableState<RemoteOrder?>,
    payerReference: MutableState<String>,
    manualPaymentError: MutableState<String?>,
    order: RemoteOrder
) {
    manualPaymentOrder.value = order
    payerReference.value = ""
    manualPaymentError.value = null
}
