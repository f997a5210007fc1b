/*
 * States a manual payment can take, held in RemoteManualPayment.status.
 */
package com.dralalio.runruncampus

enum class RemoteManualPaymentStatus {
    NOT_REQUESTED,
    AWAITING_PAYMENT,
    SUBMITTED,
    CONFIRMED,
    REJECTED
}
