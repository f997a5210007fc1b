/*
 * Manual payment state of one order: amount in cents, payer reference, review details and a
 * separate courier settlement status, with nullable texts and timestamps.
 */
package com.dralalio.runruncampus

data class RemoteManualPayment(
    val orderId: Long,
    val status: RemoteManualPaymentStatus,
    val amountCents: Int,
    val payerReference: String?,
    val requestedAt: String?,
    val submittedAt: String?,
    val reviewedAt: String?,
    val reviewerName: String?,
    val reviewNote: String?,
    val settlementStatus: RemoteCourierSettlementStatus,
    val settledAt: String?,
    val settlementReviewerName: String?
)
