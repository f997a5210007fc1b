/*
 * Sends a rejection for one courier certification with the trimmed reason text; on success it
 * clears the pending rejection and bumps the revision counter, and on failure it stores an error
 * message.
 */
package com.dralalio.runruncampus

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

internal class CourierRejectionTask(
    private val authorization: String,
    private val id: Long,
    private val rejectionReason: MutableState<String>,
    private val rejectionApplication: MutableState<RemoteCourierCertification?>,
    private val revision: MutableIntState,
    private val errorMessage: MutableState<String?>,
    private val processingId: MutableState<Long?>,
) {
    suspend fun rejectCertification() {
        runCatching {
            CampusApiClient.api.rejectCourierCertification(
                authorization,
                id,
                CourierCertificationRejectionRequest(
                    reason = rejectionReason.value.trim(),
                )
            )
        }.onSuccess {
            rejectionApplication.value = null
            revision.intValue++
        }.onFailure {
            // Falls back to a fixed message when the exception carries none.
            errorMessage.value = it.message ?: "驳回申请失败"
        }
        // Runs after either outcome, so the busy marker is always cleared and the card's buttons
        // re-enable.
        processingId.value = null
    }
}
