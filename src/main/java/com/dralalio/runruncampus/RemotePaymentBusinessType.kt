/*
 * Says whether a payment belongs to an order or a membership.
 */
package com.dralalio.runruncampus

enum class RemotePaymentBusinessType {
    ORDER,
    MEMBERSHIP
}
