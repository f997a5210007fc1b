/*
 * Holds one payment with its amount in integer cents; the trade number, order payment status,
 * expiry and pay parameters may each be null.
 */
package com.dralalio.runruncampus

data class RemotePayment(
    val outTradeNo: String?,
    val businessType: RemotePaymentBusinessType,
    val status: RemotePaymentStatus,
    val amountCents: Int,
    val orderPaymentStatus: RemoteOrderPaymentStatus?,
    val expiresAt: String?,
    val payParameters: AppPaymentParameters?
)
