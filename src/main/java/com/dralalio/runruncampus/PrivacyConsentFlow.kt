/*
 * Records acceptance of a remote privacy policy version, updating the persisted stores and the
 * Compose state that the UI reads.
 */
package com.dralalio.runruncampus

import androidx.compose.runtime.MutableState

import retrofit2.HttpException

// 隐私版本同意先写服务端，成功或需要重新登录后才清除本地待确认状态。
internal suspend fun acceptPrivacyPolicy(
    activeSession: AppSession,
    policy: RemotePrivacyPolicy,
    privacyStore: PrivacyConsentStore,
    sessionStore: SessionStore,
    localPrivacyVersion: MutableState<String?>,
    sessionState: MutableState<AppSession?>,
    privacyError: MutableState<String?>,
    privacySubmitting: MutableState<Boolean>
) {
    runCatching {
        CampusApiClient.api.acceptPrivacyPolicy(
            "Bearer ${activeSession.token}",
            PrivacyConsentRequest(policy.version)
        )
    }.onSuccess {
        // The session copy carries the accepted version, so the stored session and the in-memory
        // session agree.
        val refreshed = activeSession.copy(privacyPolicyVersion = policy.version)
        privacyStore.accept(policy.version)
        localPrivacyVersion.value = policy.version
        sessionStore.save(refreshed)
        sessionState.value = refreshed
    }.onFailure { error ->
        val code = (error as? HttpException)?.code()
        // When the HTTP code calls for relogin, the version is still marked accepted locally,
        // while the saved and in-memory session are cleared to null.
        if (privacyConsentRequiresRelogin(code)) {
            privacyStore.accept(policy.version)
            localPrivacyVersion.value = policy.version
            sessionStore.clear()
            sessionState.value = null
        } else {
            privacyError.value = error.apiMessage("隐私政策同意记录失败，请检查网络后重试")
        }
    }
    // Runs after either branch and clears the submitting flag.
    privacySubmitting.value = false
}
