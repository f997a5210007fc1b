/*
 * One membership plan: its type, title, trip count, price in cents and note.
 */
package com.dralalio.runruncampus

data class RemoteMembershipPlan(
    val type: RemoteMembershipPlanType,
    val title: String,
    val trips: Int,
    val priceCents: Int,
    val note: String
)
