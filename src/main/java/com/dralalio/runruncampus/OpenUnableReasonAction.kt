/*
 * Opens the unable-reason form for an order. The tap stores the order and clears any earlier
 * reason and error; nothing is sent here, and whatever observes these states does the rest.
 */
package com.dralalio.runruncampus

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

@Composable
internal fun OpenUnableReasonButton(
    order: RemoteOrder,
    unableOrder: MutableState<RemoteOrder?>,
    unableReason: MutableState<String>,
    unableError: MutableState<String?>
) {
    ActionButton(
        label = "联系不到用户",
        onClick = OrderUnableAction(order, unableOrder, unableReason, unableError)
    )
}

internal class OrderUnableAction(
    private val order: RemoteOrder,
    private val unableOrder: MutableState<RemoteOrder?>,
    private val unableReason: MutableState<String>,
    private val unableError: MutableState<String?>
) : (() -> Unit) {
    override fun invoke() {
        unableOrder.value = order
        unableReason.value = ""
        unableError.value = null
    }
}
