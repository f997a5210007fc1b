/*
 * Renders one order row of a lazy list by index, wrapping an accept callback and a tracking
 * callback around the order and handing both to the order card. The same instance serves every
 * row, so callbacks from any row write into one shared refresh counter, error and set of tracking
 * states.
 */
package com.dralalio.runruncampus

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import kotlinx.coroutines.CoroutineScope

class OrderItemContent(
    private val items: List<RemoteOrder>,
    private val scope: CoroutineScope,
    private val authorization: String,
    private val refreshKey: MutableIntState,
    private val errorMessage: MutableState<String?>,
    private val trackingOrder: MutableState<RemoteOrder?>,
    private val trackingLoading: MutableState<Boolean>,
    private val trackingError: MutableState<String?>,
    private val trackingLocation: MutableState<RemoteCourierLocation?>,
    private val trackingEvents: MutableState<List<RemoteOrderEvent>>
) {
    @Composable
    operator fun invoke(itemScope: LazyItemScope, index: Int) {
        // The index must lie within items, or the lookup throws.
        val order = items[index]
        // Remembered per scope, authorization and order, so recomposition reuses the callback
        // until one of them changes; the state holders are not keys.
        val onAccept = remember(scope, authorization, order) {
            AcceptOrderLaunch(
                scope = scope,
                authorization = authorization,
                order = order,
                refreshKey = refreshKey,
                errorMessage = errorMessage
            )
        }
        val onTrack = remember(scope, authorization, order) {
            OpenTrackingAction(
                order = order,
                scope = scope,
                trackingOrder = trackingOrder,
                trackingLoading = trackingLoading,
                trackingError = trackingError,
                trackingLocation = trackingLocation,
                authorization = authorization,
                trackingEvents = trackingEvents
            )
        }
        OrderCard(
            order = order,
            actionLabel = "接单",
            primaryAction = onAccept,
            trackingAction = onTrack
        )
    }
}
