/*
 * Signed-in session with token and user fields; toString prints only the role, hiding token and
 * phone.
 */
package com.dralalio.runruncampus

data class AppSession(
    val token: String,
    val userId: Long,
    val phone: String,
    val displayName: String,
    val role: AccountRole,
    val privacyPolicyVersion: String? = null,
) {
    override fun toString(): String = "AppSession(role=$role)"
}
