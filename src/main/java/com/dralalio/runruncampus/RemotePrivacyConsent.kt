/*
 * Immutable consent record where acceptedVersion and acceptedAt may be null, but currentVersion
 * never is.
 */
package com.dralalio.runruncampus

data class RemotePrivacyConsent(
    val accepted: Boolean,
    val currentVersion: String,
    val acceptedVersion: String?,
    val acceptedAt: String?
)
