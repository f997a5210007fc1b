/*
 * Carries login credentials plus client and device details; toString returns a fixed string, so
 * printing a request shows no field values.
 */
package com.dralalio.runruncampus

data class LoginRequest(
    val phone: String,
    val password: String,
    val captchaToken: String? = null,
    val captchaCode: String? = null,
    val clientType: String = "ANDROID",
    val deviceName: String = androidDeviceName()
) {
    override fun toString(): String = "LoginRequest(<redacted>)"
}
