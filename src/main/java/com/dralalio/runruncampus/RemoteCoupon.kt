/*
 * Holds one coupon as immutable values, with money amounts in integer cents.
 */
package com.dralalio.runruncampus

data class RemoteCoupon(
    val id: Long,
    val title: String,
    val discountCents: Int,
    val minimumOrderCents: Int,
    val used: Boolean,
    val expired: Boolean,
    val expiresAt: String,
    val usedAt: String?
)
