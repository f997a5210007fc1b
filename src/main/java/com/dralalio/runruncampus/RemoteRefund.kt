/*
 * Immutable refund record that keeps its amount in integer cents and its timestamps as strings.
 */
package com.dralalio.runruncampus

data class RemoteRefund(
    val amountCents: Int,
    val reason: String,
    val status: RemoteRefundStatus,
    val createdAt: String,
    val updatedAt: String
)
