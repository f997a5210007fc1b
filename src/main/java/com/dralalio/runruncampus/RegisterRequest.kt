/*
 * Registration fields; client type, device name and policy version have defaults.
 */
package com.dralalio.runruncampus

data class RegisterRequest(
    val phone: String,
    val password: String,
    val displayName: String,
    val role: AccountRole,
    val clientType: String = "ANDROID",
    val deviceName: String = androidDeviceName(),
    val privacyPolicyVersion: String = CURRENT_PRIVACY_POLICY_VERSION
) {
    /**
     * Prints only the role, keeping phone, password and name out of logs.
     */
    override fun toString(): String =
        "RegisterRequest(role=$role)"
}
