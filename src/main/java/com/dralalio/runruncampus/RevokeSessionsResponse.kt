/*
 * Wraps a single Long count, named revoked, in an immutable value.
 */
package com.dralalio.runruncampus

data class RevokeSessionsResponse(
    val revoked: Long
)
