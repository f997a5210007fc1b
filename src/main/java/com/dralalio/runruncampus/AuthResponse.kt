package com.dralalio.runruncampus

/**
 * Equality and hashing still include the token.
 */
data class AuthResponse(
    val token: String,
    val user: ApiUser
) {
    // The token is kept out of the string form.
    override fun toString(): String = "AuthResponse(user=$user)"
}
