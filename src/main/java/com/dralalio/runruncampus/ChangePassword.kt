/*
 * Submits a password change built from the two state values, then reports the outcome through the
 * callback on success or through the error and progress states on failure.
 */
package com.dralalio.runruncampus

import androidx.compose.runtime.MutableState

private suspend fun changePassword(
    authorization: String,
    currentPassword: MutableState<String>,
    newPassword: MutableState<String>,
    onPasswordChanged: () -> Unit,
    passwordError: MutableState<String?>,
    passwordChanging: MutableState<Boolean>
) {
    runCatching {
        CampusApiClient.api.changePassword(
            authorization = authorization,
            request = ChangePasswordRequest(
                currentPassword = currentPassword.value,
                newPassword = newPassword.value
            )
        )
    }.onSuccess {
        onPasswordChanged()
    }.onFailure {
        passwordError.value = it.apiMessage("修改密码失败")
        // The changing flag is cleared only here; the success path leaves it as it is.
        passwordChanging.value = false
    }
}
