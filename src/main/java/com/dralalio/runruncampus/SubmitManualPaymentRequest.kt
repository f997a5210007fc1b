/*
 * Request body holding the payer reference for a manual payment.
 */
package com.dralalio.runruncampus

data class SubmitManualPaymentRequest(
    val payerReference: String,
)
