/*
 * Holds one order as an immutable value: where it is picked up and delivered, its fee split into
 * whole cents, its payment and manual-payment review state, courier settlement, proof-upload
 * flags, its rating and any refunds, with defaults describing a paid app-payment order.
 */
package com.dralalio.runruncampus

/**
 * Because paidCents defaults to the feeCents argument, an order built with feeCents 500 and no
 * paidCents gets paidCents 500. Equality and copy cover every property, including the refunds
 * list.
 */
data class RemoteOrder(
    val id: Long,
    val orderNo: String,
    val merchant: String,
    val pickupCode: String?,
    val pickupLocation: String,
    val destination: String,
    val pickupStation: String? = null,
    val deliveryZone: String? = null,
    val serviceType: String,
    val status: RemoteOrderStatus,
    val originalFeeCents: Int,
    val discountCents: Int,
    val feeCents: Int,
    val paymentMethod: RemoteOrderPaymentMethod = RemoteOrderPaymentMethod.WECHAT_APP,
    val paymentStatus: RemoteOrderPaymentStatus = RemoteOrderPaymentStatus.PAID,
    val paidCents: Int = feeCents,
    val manualPaymentStatus: RemoteManualPaymentStatus = RemoteManualPaymentStatus.NOT_REQUESTED,
    val payerReference: String? = null,
    val paymentRequestedAt: String? = null,
    val paymentSubmittedAt: String? = null,
    val paymentReviewedAt: String? = null,
    val paymentReviewNote: String? = null,
    val courierSettlementStatus: RemoteCourierSettlementStatus = RemoteCourierSettlementStatus.NOT_APPLICABLE,
    val courierSettledAt: String? = null,
    val couponTitle: String?,
    val membershipUsed: Boolean,
    val membershipPlanTitle: String?,
    val courierName: String?,
    val packageSizeReviewProofUploaded: Boolean = false,
    val pickupProofUploaded: Boolean,
    val deliveryProofUploaded: Boolean,
    val packageSizeConfirmed: Boolean = true,
    val proposedPackageServiceType: String? = null,
    val ratingScore: Int?,
    val ratingComment: String?,
    val ratedAt: String?,
    val refunds: List<RemoteRefund> = emptyList()
)
