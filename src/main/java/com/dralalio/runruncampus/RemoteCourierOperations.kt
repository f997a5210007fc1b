/*
 * Holds one snapshot of a courier's working state: approval, availability, order counts against a
 * cap that defaults to 10, completions, fee totals in cents, and rating.
 */
package com.dralalio.runruncampus

data class RemoteCourierOperations(
    val courierApproved: Boolean,
    val acceptingOrders: Boolean,
    val availabilityUpdatedAt: String?,
    val availableOrders: Long,
    val activeOrders: Long,
    val maxActiveOrders: Int = 10,
    val todayCompletedOrders: Long,
    val totalCompletedOrders: Long,
    val todayGrossServiceFeeCents: Long,
    val totalGrossServiceFeeCents: Long,
    val averageRating: Double,
    val ratingCount: Long,
    val generatedAt: String,
)
