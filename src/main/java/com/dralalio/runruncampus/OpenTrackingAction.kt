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

/**
 * All tracking state is passed straight to showTracking. This button only ties it to the order and
 * the caller's authorization.
 */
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
 * Shared style for order actions. A primary button gets the Accent fill with white text, and any
 * other button gets Panel with Ink.
 */
@Composable
internal fun ActionButton(
    label: String,
    primary: Boolean = false,
    onClick: () -> Unit
) {
    // clickable comes before padding, so the padded area also takes taps. With one line and an
    // ellipsis, a long label never makes the button taller.
    Text(
        text = label,
        modifier = Modifier
            .fillMaxWidth()
            .background(if (primary) Accent else Panel)
            .clickable { onClick() }
            .padding(horizontal = 10.dp, vertical = 11.dp),
        color = if (primary) Color.White else Ink,
        maxLines = 1,
        overflow = TextOverflow.Ellipsis,
        textAlign = TextAlign.Center,
        fontSize = 12.sp,
        fontWeight = FontWeight.ExtraBold
    )
}
