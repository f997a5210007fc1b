package com.dralalio.runruncampus

import android.content.Context

import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

/**
 * Works as a per-order toggle. The order that is already reporting stops, and any other order goes
 * through the permission and map privacy flow.
 */
@Composable
internal fun ToggleLocationTrackingButton(
    order: RemoteOrder,
    activeLocationOrderId: MutableState<Long?>,
    context: Context,
    locationPermissionLauncher: ManagedActivityResultLauncher<Array<String>, Map<String, Boolean>>,
    pendingLocationOrderId: MutableState<Long?>,
    amapPrivacyAccepted: MutableState<Boolean>,
    showAmapPrivacyDialog: MutableState<Boolean>
) {
    ActionButton(
        label = "上报位置",
        onClick = {
            // Tapping again on the order already being tracked stops tracking
            if (activeLocationOrderId.value == order.id) {
                // Clearing the id stops reporting without starting it for any other order.
                activeLocationOrderId.value = null
            } else {
                // Here activeLocationOrderId is not set directly. It is passed on together with
                // the permission launcher and privacy flags.
                startLocationTracking(
                    context = context,
                    locationPermissionLauncher = locationPermissionLauncher,
                    pendingLocationOrderId = pendingLocationOrderId,
                    amapPrivacyAccepted = amapPrivacyAccepted,
                    showAmapPrivacyDialog = showAmapPrivacyDialog,
                    activeLocationOrderId = activeLocationOrderId,
                    orderId = order.id
                )
            }
        }
    )
}
