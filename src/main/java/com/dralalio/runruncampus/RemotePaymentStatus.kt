/*
 * Lists the three states a payment can be in: pending, paid or closed.
 */
package com.dralalio.runruncampus

enum class RemotePaymentStatus {
    PENDING,
    PAID,
    CLOSED
}
