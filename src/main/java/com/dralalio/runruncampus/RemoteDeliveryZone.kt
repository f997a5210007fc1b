/*
 * Delivery zone with a code, display name and per-package surcharge in cents.
 */
package com.dralalio.runruncampus

data class RemoteDeliveryZone(
    val code: String,
    val displayName: String,
    val packageSurchargeCents: Int
)
