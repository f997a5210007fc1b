/*
 * Lists the four payment states an order can be in.
 */
package com.dralalio.runruncampus

enum class RemoteOrderPaymentStatus {
    UNPAID,
    PAID,
    REFUNDING,
    REFUNDED
}
