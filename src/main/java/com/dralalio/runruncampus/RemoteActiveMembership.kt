/*
 * A purchased membership plan with trip counts, price in cents, and purchase and expiry times as
 * strings.
 */
package com.dralalio.runruncampus

data class RemoteActiveMembership(
    val id: Long,
    val plan: RemoteMembershipPlanType,
    val planTitle: String,
    val totalTrips: Int,
    val remainingTrips: Int,
    val priceCents: Int,
    val purchasedAt: String,
    val expiresAt: String,
    val active: Boolean
)
