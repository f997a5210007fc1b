/*
 * Calls the approve endpoint for one certification and reports the outcome only through the shared
 * Compose state passed in, so it returns nothing.
 */
package com.dralalio.runruncampus

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

suspend fun approveCourierCertification(
    authorization: String,
    id: Long,
    revision: MutableIntState,
    errorMessage: MutableState<String?>,
    processingId: MutableState<Long?>
) {
    runCatching { CampusApiClient.api.approveCourierCertification(authorization, id) }
        .onSuccess {
            revision.value += 1
        }
        .onFailure { errorMessage.value = it.message ?: "审核通过失败" }
    // Cleared after both success and failure, so the approve button's label leaves its processing
    // text either way.
    processingId.value = null
}
