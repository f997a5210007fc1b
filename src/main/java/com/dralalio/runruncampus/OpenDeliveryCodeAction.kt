/*
 * Shows the delivery code for an order. OpenDeliveryCodeButton passes an OrderDeliveryCodeAction
 * to ActionButton, and a tap calls showDeliveryCode. showDeliveryCode sets the dialog's order and
 * resets the value, error and loading states before launching the request on the given scope. The
 * code or the error message lands in the shared states, and loading is turned off either way.
 */
package com.dralalio.runruncampus

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

@Composable
internal fun OpenDeliveryCodeButton(
    order: RemoteOrder,
    scope: CoroutineScope,
    deliveryCodeOrder: MutableState<RemoteOrder?>,
    deliveryCodeValue: MutableState<String>,
    deliveryCodeError: MutableState<String?>,
    deliveryCodeLoading: MutableState<Boolean>,
    authorization: String
) {
    ActionButton(
        label = "取件码",
        onClick = OrderDeliveryCodeAction(order, scope, authorization, deliveryCodeOrder, deliveryCodeValue, deliveryCodeError, deliveryCodeLoading)
    )
}

/**
 * Captures the order and the shared states once, so the tap needs no arguments and always targets
 * this order.
 */
internal class OrderDeliveryCodeAction(
    private val order: RemoteOrder,
    private val coroutineScope: CoroutineScope,
    private val authorization: String,
    private val deliveryCodeOrder: MutableState<RemoteOrder?>,
    private val deliveryCodeValue: MutableState<String>,
    private val deliveryCodeError: MutableState<String?>,
    private val deliveryCodeLoading: MutableState<Boolean>
) : (() -> Unit) {
    override fun invoke() {
        showDeliveryCode(
            scope = coroutineScope,
            deliveryCodeOrder = deliveryCodeOrder,
            deliveryCodeValue = deliveryCodeValue,
            deliveryCodeError = deliveryCodeError,
            deliveryCodeLoading = deliveryCodeLoading,
            authorization = authorization,
            order = order
        )
    }
}

/**
 * Opens the delivery-code dialog for the order and fetches the code; an earlier order's code is
 * cleared first so it never shows under this one.
 */
internal fun showDeliveryCode(
    scope: CoroutineScope,
    deliveryCodeOrder: MutableState<RemoteOrder?>,
    deliveryCodeValue: MutableState<String>,
    deliveryCodeError: MutableState<String?>,
    deliveryCodeLoading: MutableState<Boolean>,
    authorization: String,
    order: RemoteOrder
) {
    deliveryCodeOrder.value = order
    deliveryCodeValue.value = ""
    deliveryCodeError.value = null
    deliveryCodeLoading.value = true
    scope.launch {
        // runCatching turns a network or server exception into the failure branch, so the
        // coroutine never ends without clearing the loading flag.
        runCatching { CampusApiClient.api.deliveryCode(authorization, order.id) }
            .onSuccess { deliveryCodeValue.value = it.deliveryCode }
            .onFailure { deliveryCodeError.value = it.message ?: "收货码加载失败" }
        deliveryCodeLoading.value = false
    }
}
