/*
 * Immutable session record with a Long id, string timestamps and a Boolean current flag.
 */
package com.dralalio.runruncampus

data class RemoteSession(
    val id: Long,
    val deviceName: String,
    val clientType: String,
    val createdAt: String,
    val expiresAt: String,
    val current: Boolean
)
