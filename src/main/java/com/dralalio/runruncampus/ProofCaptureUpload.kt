/*
 * Uploads a captured proof photo for an order as a multipart JPEG, then clears the shared capture
 * state whether the upload worked or not.
 */
package com.dralalio.runruncampus

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody

internal suspend fun uploadProofCapture(
    capture: PendingProofCapture,
    authorization: String,
    refreshKey: MutableIntState,
    errorMessage: MutableState<String?>,
    pendingProofCapture: MutableState<PendingProofCapture?>,
    uploadingProofOrderId: MutableState<Long?>
) {
    // runCatching turns a thrown exception into a failure result, so the cleanup below still runs.
    val uploadResult = runCatching {
        val requestBody = RequestBody.create("image/jpeg".toMediaTypeOrNull(), capture.file)
        val filePart = MultipartBody.Part.createFormData("file", capture.file.name, requestBody)
        CampusApiClient.api.uploadOrderProof(authorization, capture.orderId, capture.type, filePart)
    }
    // Incrementing the key lets observers of it reload after success; on failure the message is
    // shown instead.
    uploadResult.onSuccess { refreshKey.intValue += 1 }
    uploadResult.onFailure { error -> errorMessage.value = error.message ?: "凭证上传失败" }
    // Both outcomes delete the temporary file and clear the pending and uploading markers.
    capture.file.delete()
    pendingProofCapture.value = null
    uploadingProofOrderId.value = null
}
