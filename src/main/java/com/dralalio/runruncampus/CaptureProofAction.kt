/*
 * Starts a camera capture of delivery proof for an order. CaptureProofButton passes an
 * OrderProofAction to ActionButton as the click handler. When a proof type is present, the action
 * forwards to captureProof, which creates a temporary JPEG under the cache folder, stores it as
 * the pending capture, and launches the camera with a FileProvider URI for that file. The
 * pending-capture and error states are shared with the caller, whose launcher result is paired
 * with the pending capture.
 */
package com.dralalio.runruncampus

import android.content.Context
import android.net.Uri

import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.core.content.FileProvider

import java.io.File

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
    ActionButton(
        label = label,
        onClick = OrderProofAction(context, order, proofCaptureLauncher, proofType, pendingProofCapture, errorMessage)
    )
}

/**
 * Serves as the button's onClick and holds everything captureProof needs, so a tap takes no
 * arguments.
 */
internal class OrderProofAction(
    private val context: Context,
    private val order: RemoteOrder,
    private val proofCaptureLauncher: ManagedActivityResultLauncher<Uri, Boolean>,
    private val proofActionType: RemoteProofType?,
    private val pendingProofCapture: MutableState<PendingProofCapture?>,
    private val errorMessage: MutableState<String?>
) : (() -> Unit) {
    override fun invoke() {
        // A null proof type makes the tap do nothing: no file, no camera and no error.
        proofActionType?.let { captureProof(context, proofCaptureLauncher, pendingProofCapture, errorMessage, order.id, it) }
    }
}

/**
 * Records the capture before the camera starts, because the launcher's result callback reads it to
 * find the file to upload. A camera that cannot start leaves no capture and no file behind.
 */
internal fun captureProof(
    context: Context,
    proofCaptureLauncher: ManagedActivityResultLauncher<Uri, Boolean>,
    pendingProofCapture: MutableState<PendingProofCapture?>,
    errorMessage: MutableState<String?>,
    orderId: Long,
    type: RemoteProofType
) {
    runCatching {
        // The mkdirs result is ignored, so an existing folder is fine; if the folder cannot be
        // made, createTempFile throws and the failure branch runs.
        val directory = File(context.cacheDir, "order-proofs").apply { mkdirs() }
        val capture = PendingProofCapture(orderId, type, File.createTempFile("proof-", ".jpg", directory))
        pendingProofCapture.value = capture
        // The authority must match a FileProvider that covers the cache folder, or getUriForFile
        // throws and the failure branch runs.
        proofCaptureLauncher.launch(FileProvider.getUriForFile(context, "com.dralalio.runruncampus.fileprovider", capture.file))
    }.onFailure { error ->
        pendingProofCapture.value?.file?.delete()
        pendingProofCapture.value = null
        // An exception without a message falls back to the fixed camera error text, so the error
        // is never blank.
        errorMessage.value = error.message ?: "无法启动相机"
    }
}
