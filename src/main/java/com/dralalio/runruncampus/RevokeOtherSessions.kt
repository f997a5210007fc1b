/*
 * Revokes other sessions through the API; success increments the revision counter, and failure
 * stores the exception message, or a fallback, and clears loading.
 */
package com.dralalio.runruncampus

import androidx.compose.runtime.MutableState

private suspend fun revokeOtherSessions(
    authorization: String,
    revision: MutableState<Int>,
    error: MutableState<String?>,
    loading: MutableState<Boolean>
) {
    runCatching {
        CampusApiClient.api.revokeOtherSessions(authorization)
    }.onSuccess {
        revision.value += 1
    }.onFailure {
        error.value = it.message ?: "其他设备下线失败"
        loading.value = false
    }
}
