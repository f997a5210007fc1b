/*
 * Opens the rating form for an order. The tap sets the order to rate and resets the draft; no
 * request is made here, and whatever observes these states does the rest.
 */
package com.dralalio.runruncampus

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

@Composable
internal fun OpenRatingButton(
    order: RemoteOrder,
    ratingOrder: MutableState<RemoteOrder?>,
    ratingScore: MutableIntState,
    ratingComment: MutableState<String>,
    ratingError: MutableState<String?>
) {
    ActionButton(
        label = "评价",
        primary = true,
        onClick = OrderRatingAction(order, ratingOrder, ratingScore, ratingComment, ratingError)
    )
}

internal class OrderRatingAction(
    private val order: RemoteOrder,
    private val ratingOrder: MutableState<RemoteOrder?>,
    private val ratingScore: MutableIntState,
    private val ratingComment: MutableState<String>,
    private val ratingError: MutableState<String?>
) : (() -> Unit) {
    override fun invoke() {
        ratingOrder.value = order
        // Every opening starts at score 5 with an empty comment, so a draft from an earlier order
        // never carries over.
        ratingScore.intValue = 5
        ratingComment.value = ""
        ratingError.value = null
    }
}
