/*
 * Immutable value pairing a station code and display name with its PickupKind.
 */
package com.dralalio.runruncampus

data class RemotePickupStation(
    val code: String,
    val displayName: String,
    val kind: PickupKind
)
