/*
 * Revokes the session with the item's id; success increments revision, while failure records the
 * exception message, or a fallback text, and clears the loading flag.
 */
package com.dralalio.runruncampus

import androidx.compose.runtime.MutableState

private suspend fun revokeSession(
    authorization: String,
    item: RemoteSession,
    revision: MutableState<Int>,
    error: MutableState<String?>,
    loading: MutableState<Boolean>
) {
    runCatching {
        CampusApiClient.api.revokeSession(authorization, item.id)
    }.onSuccess {
        revision.value += 1
    }.onFailure {
        error.value = it.message ?: "设备下线失败"
        loading.value = false
    }
}
