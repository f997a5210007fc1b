package com.dralalio.runruncampus

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

/**
 * A function object holding one order and its tracking state, so a click handler can be remembered
 * per order. Invoking it hands everything to showTracking.
 */
internal class OpenTrackingAction(
    private val order: RemoteOrder,
    private val scope: CoroutineScope,
    private val trackingOrder: MutableState<RemoteOrder?>,
    private val trackingLoading: MutableState<Boolean>,
    private val trackingError: MutableState<String>,
    private val trackingLocation: MutableState<RemoteCourierLocation?>,
    private val authorization: String,
    private val trackingEvents: MutableState<List<RemoteOrderEvent>>
) : (() -> Unit) {
    override fun invoke() {
        showTracking(
            scope = scope,
            trackingOrder = trackingOrder,
            trackingLoading = trackingLoading,
            trackingError = trackingError,
            trackingLocation = trackingLocation,
            authorization = authorization,
            trackingEvents = trackingEvents,
            order = order
        )
    }
}
