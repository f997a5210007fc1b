/*
 * User data from the API; toString shows only the role, hiding id, phone and name.
 */
package com.dralalio.runruncampus

data class ApiUser(
    val id: Long,
    val phone: String,
    val displayName: String,
    val role: AccountRole,
    val privacyPolicyVersion: String? = null,
) {
    override fun toString(): String = "ApiUser(role=$role)"
}
