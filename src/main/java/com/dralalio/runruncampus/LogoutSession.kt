/*
 * Signs the user out on both the server and this device.
 */
package com.dralalio.runruncampus

import androidx.compose.runtime.MutableState

// 退出时先尝试服务端注销，无论成败都在推送解绑后清理本机凭证。
internal suspend fun logoutSession(
    activeSession: AppSession,
    sessionStore: SessionStore,
    sessionState: MutableState<AppSession?>
) {
    // runCatching discards any network or HTTP error, so the local cleanup still runs.
    runCatching { CampusApiClient.api.logout("Bearer ${activeSession.token}") }
    CampusPush.unbind {
        sessionStore.clear()
        sessionState.value = null
    }
}
