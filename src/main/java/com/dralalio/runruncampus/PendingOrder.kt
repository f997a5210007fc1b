/*
 * Pairs a user's order request with its key, and toString hides every field.
 */
package com.dralalio.runruncampus

data class PendingOrder(
    val userId: Long,
    val requestKey: String,
    val request: CreateOrderRequest
) {
    override fun toString(): String = "PendingOrder(<redacted>)"
}
