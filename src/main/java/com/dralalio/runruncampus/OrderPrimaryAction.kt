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
    // The branches here and in onClick must keep the same conditions in the same order, since the
    // first match wins and the label must name what the tap will do.
    val label = when {
        session.role == AccountRole.CUSTOMER &&
            order.paymentMethod == RemoteOrderPaymentMethod.WECHAT_APP &&
            order.paymentStatus == RemoteOrderPaymentStatus.UNPAID -> "付款"
        session.role == AccountRole.CUSTOMER &&
            order.paymentMethod == RemoteOrderPaymentMethod.PERSONAL_QR_MANUAL -> "查看收款码"
        // Any other customer order, including a paid WeChat order, opens the size and service
        // editor.
        session.role == AccountRole.CUSTOMER -> "修改尺寸与服务"
        // Only non-customer roles reach this point. Size confirmation takes priority over starting
        // delivery.
        order.status == RemoteOrderStatus.ACCEPTED && needsPackageSizeConfirmation -> "修改尺寸与服务"
        order.status == RemoteOrderStatus.ACCEPTED -> "开始配送"
        // Manual payment can be confirmed here only once the order is no longer ACCEPTED, because
        // the ACCEPTED branches above win first.
        order.paymentMethod == RemoteOrderPaymentMethod.PERSONAL_QR_MANUAL &&
            order.paymentStatus == RemoteOrderPaymentStatus.UNPAID -> "确认收款"
        else -> "完成订单"
    }

    ActionButton(
        label = label,
        onClick = {
            when {
                session.role == AccountRole.CUSTOMER &&
                    order.paymentMethod == RemoteOrderPaymentMethod.WECHAT_APP &&
                    order.paymentStatus == RemoteOrderPaymentStatus.UNPAID -> {
                    startPayment(
                        scope = scope,
                        authorization = authorization,
                        refreshKey = refreshKey,
                        context = context,
                        pendingPaymentNo = pendingPaymentNo,
                        errorMessage = errorMessage,
                        order = order
                    )
                }

                session.role == AccountRole.CUSTOMER &&
                    order.paymentMethod == RemoteOrderPaymentMethod.PERSONAL_QR_MANUAL -> {
                    showManualPayment(
                        manualPaymentOrder = manualPaymentOrder,
                        payerReference = payerReference,
                        manualPaymentError = manualPaymentError,
                        order = order
                    )
                }

                // The customer path leaves selectedPackageServiceType as it is. The courier path
                // below preloads it with the order's current service type.
                session.role == AccountRole.CUSTOMER -> {
                    packageSizeOrder.value = order
                    packageSizeError.value = null
                }

                order.status == RemoteOrderStatus.ACCEPTED && needsPackageSizeConfirmation -> {
                    packageSizeOrder.value = order
                    selectedPackageServiceType.value = order.serviceType
                    packageSizeError.value = null
                }

                // On success this bumps refreshKey so that anything keyed on it reloads. A failure
                // message goes to the shared errorMessage.
                order.status == RemoteOrderStatus.ACCEPTED -> scope.launch {
                    runCatching {
                        RemoteDataRepository.updateOrderStatus(
                            authorization = authorization,
                            orderId = order.id,
                            status = RemoteOrderStatus.DELIVERING
                        )
                    }.onSuccess {
                        refreshKey.intValue += 1
                    }.onFailure {
                        errorMessage.value = it.message
                    }
                }

                order.paymentMethod == RemoteOrderPaymentMethod.PERSONAL_QR_MANUAL &&
                    order.paymentStatus == RemoteOrderPaymentStatus.UNPAID -> {
                    scope.launch {
                        runCatching {
                            RemoteDataRepository.verifyManualPayment(authorization, order.id)
                        }.onSuccess {
                            refreshKey.intValue += 1
                        }.onFailure {
                            errorMessage.value = it.message
                        }
                    }
                }

                else -> {
                    // The code is emptied on every open so that input typed for an earlier order
                    // is not carried into this one.
                    completionOrder.value = order
                    completionCode.value = ""
                    completionError.value = null
                }
            }
        }
    )
}
