/*
 * Turns location reporting for an order on or off. ToggleLocationTrackingButton passes an
 * OrderLocationAction to ActionButton. A tap either clears activeLocationOrderId when that order
 * is already active, or calls startLocationTracking. startLocationTracking moves the order id
 * through pendingLocationOrderId and the AMap privacy and permission steps into
 * activeLocationOrderId. Only one order can be active at a time, since the state holds a single
 * id.
 */
package com.dralalio.runruncampus

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager

import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.core.content.ContextCompat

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
        onClick = OrderLocationAction(activeLocationOrderId, order, context, locationPermissionLauncher, pendingLocationOrderId, amapPrivacyAccepted, showAmapPrivacyDialog)
    )
}

internal class OrderLocationAction(
    private val locationOrderId: MutableState<Long?>,
    private val order: RemoteOrder,
    private val context: Context,
    private val locationPermissionLauncher: ManagedActivityResultLauncher<Array<String>, Map<String, Boolean>>,
    private val pendingLocationOrderId: MutableState<Long?>,
    private val amapPrivacyAccepted: MutableState<Boolean>,
    private val showAmapPrivacyDialog: MutableState<Boolean>
) : (() -> Unit) {
    override fun invoke() {
        // Tapping again on the order already being tracked stops tracking
        if (locationOrderId.value == order.id) {
            // Clearing the active id is the whole stop; pendingLocationOrderId is left as it is.
            locationOrderId.value = null
        } else {
            // Starting for a different order replaces the active one once its checks pass, since
            // only one id is held.
            startLocationTracking(
                context = context,
                locationPermissionLauncher = locationPermissionLauncher,
                pendingLocationOrderId = pendingLocationOrderId,
                amapPrivacyAccepted = amapPrivacyAccepted,
                showAmapPrivacyDialog = showAmapPrivacyDialog,
                activeLocationOrderId = locationOrderId,
                orderId = order.id
            )
        }
    }
}

/**
 * The AMap privacy dialog comes first, then the location permission. Until both are given the
 * order waits in pendingLocationOrderId; the dialog's accept and the permission result take it on.
 */
internal fun startLocationTracking(
    context: Context,
    locationPermissionLauncher: ManagedActivityResultLauncher<Array<String>, Map<String, Boolean>>,
    pendingLocationOrderId: MutableState<Long?>,
    amapPrivacyAccepted: MutableState<Boolean>,
    showAmapPrivacyDialog: MutableState<Boolean>,
    activeLocationOrderId: MutableState<Long?>,
    orderId: Long
) {
    // Set before the checks on every path; the granted branch clears it again right away.
    pendingLocationOrderId.value = orderId
    if (!amapPrivacyAccepted.value) {
        showAmapPrivacyDialog.value = true
    } else if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
        // Example: with privacy accepted and fine location granted, this order becomes active at
        // once with no prompt.
        activeLocationOrderId.value = orderId
        pendingLocationOrderId.value = null
    } else {
        // Fine and coarse location are asked for in a single request; the launcher's callback
        // handles the resulting map.
        locationPermissionLauncher.launch(arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION))
    }
}
