package com.dralalio.runruncampus

import android.content.Context
import android.net.Uri

import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

@Composable
internal fun CaptureProofButton(
    label: String,
    proofType: RemoteProofType?,
    order: RemoteOrder,
    context: Context,
    proofCaptureLauncher: ManagedActivityResultLauncher<Uri, Boolean>,
    pendingProofCapture: MutableState<PendingProofCapture?>,
    errorMessage: MutableState<String?>
) {
    // With a null proofType the button still shows, but tapping it does nothing.
    ActionButton(
        label = label,
        onClick = { proofType?.let { captureProof(context, proofCaptureLauncher, pendingProofCapture, errorMessage, order.id, it) } }
    )
}
