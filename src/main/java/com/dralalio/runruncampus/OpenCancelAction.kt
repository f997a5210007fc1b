/*
 * Gives an order a cancel button whose tap only stores the order in orderToCancel. No request is
 * sent here, and whatever observes that state does the rest.
 */
package com.dralalio.runruncampus

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

@Composable
internal fun OpenCancelButton(
    order: RemoteOrder,
    orderToCancel: MutableState<RemoteOrder?>
) {
    ActionButton(
        label = "取消",
        onClick = OrderCancelAction(order, orderToCancel)
    )
}

internal class OrderCancelAction(
    private val order: RemoteOrder,
    private val orderToCancel: MutableState<RemoteOrder?>
) : (() -> Unit) {
    override fun invoke() {
        orderToCancel.value = order
    }
}
