/*
 * Opens the tracking dialog for an order and defines the button style shared by every button in
 * these files. OpenTrackingButton calls showTracking from an inline lambda, while
 * OpenTrackingAction wraps the same call in a class. showTracking resets all tracking states, then
 * in one coroutine loads the order's events and after that the courier location. Loading is
 * cleared only once both requests have ended. ActionButton draws a full-width, tappable line of
 * text for a label.
 */
package com.dralalio.runruncampus

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

@Composable
internal fun OpenTrackingButton(
    order: RemoteOrder,
    scope: CoroutineScope,
    trackingOrder: MutableState<RemoteOrder?>,
    trackingLoading: MutableState<Boolean>,
    trackingError: MutableState<String?>,
    trackingLocation: MutableState<RemoteCourierLocation?>,
    authorization: String,
    trackingEvents: MutableState<List<RemoteOrderEvent>>
) {
    ActionButton(
        label = "追踪",
        onClick = {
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
    )
}

/**
 * Makes the same showTracking call as the button's inline lambda, as a class holding its
 * arguments.
 */
internal class OpenTrackingAction(
    private val order: RemoteOrder,
    private val scope: CoroutineScope,
    private val trackingOrder: MutableState<RemoteOrder?>,
    private val trackingLoading: MutableState<Boolean>,
    private val trackingError: MutableState<String?>,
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

/**
 * Opens the tracking dialog for the order and loads its events. The courier's position is asked
 * for apart from the events, so an order with no shared position still shows its progress.
 */
internal fun showTracking(
    scope: CoroutineScope,
    trackingOrder: MutableState<RemoteOrder?>,
    trackingLoading: MutableState<Boolean>,
    trackingError: MutableState<String?>,
    trackingLocation: MutableState<RemoteCourierLocation?>,
    authorization: String,
    trackingEvents: MutableState<List<RemoteOrderEvent>>,
    order: RemoteOrder
) {
    trackingOrder.value = order
    trackingLoading.value = true
    trackingError.value = null
    // Location and events are reset too, so the dialog never shows another order's data while
    // loading.
    trackingLocation.value = null
    trackingEvents.value = emptyList()
    scope.launch {
        // Events load first, and a failure here sets trackingError; the location request still
        // runs afterwards.
        runCatching { CampusApiClient.api.orderEvents(authorization, order.id) }
            .onSuccess { trackingEvents.value = it }
            .onFailure { trackingError.value = it.message ?: "订单进度加载失败" }
        // Any failure of the location request leaves trackingLocation null and sets no error, so a
        // missing position never hides the events.
        trackingLocation.value = runCatching { CampusApiClient.api.courierLocation(authorization, order.id) }.getOrNull()
        // Set only after both requests, since they run one after the other inside this coroutine.
        trackingLoading.value = false
    }
}

/**
 * Shared style for order actions. A primary button gets the Accent fill with white text, and any
 * other button gets Panel with Ink. A disabled button takes no taps and shows grey text.
 */
@Composable
internal fun ActionButton(
    label: String,
    primary: Boolean = false,
    enabled: Boolean = true,
    onClick: () -> Unit
) {
    Text(
        text = label,
        modifier = Modifier
            .fillMaxWidth()
            .background(if (primary) Accent else Panel)
            .clickable(enabled = enabled) { onClick() }
            .padding(horizontal = 10.dp, vertical = 11.dp),
        color = if (!enabled) Color.Gray else if (primary) Color.White else Ink,
        maxLines = 1,
        overflow = TextOverflow.Ellipsis,
        textAlign = TextAlign.Center,
        fontSize = 12.sp,
        fontWeight = FontWeight.ExtraBold
    )
}
