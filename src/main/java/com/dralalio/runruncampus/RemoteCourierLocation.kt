/*
 * Holds an availability flag plus coordinates and an update timestamp, each nullable.
 */
package com.dralalio.runruncampus

data class RemoteCourierLocation(
    val available: Boolean,
    val latitude: Double?,
    val longitude: Double?,
    val updatedAt: String?
)
