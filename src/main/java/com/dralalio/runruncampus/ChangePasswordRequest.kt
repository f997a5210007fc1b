/*
 * Carries a password change, and toString hides both passwords from logs.
 */
package com.dralalio.runruncampus

data class ChangePasswordRequest(
    val currentPassword: String,
    val newPassword: String,
) {
    override fun toString(): String {
        return "ChangePasswordRequest(<redacted>)"
    }
}
