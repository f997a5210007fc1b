/*
 * Account-deletion request body; confirmed defaults to true, and toString hides the password.
 */
package com.dralalio.runruncampus

data class AccountDeletionRequest(
    val password: String,
    val confirmed: Boolean = true,
) {
    override fun toString(): String = "AccountDeletionRequest(<redacted>)"
}
