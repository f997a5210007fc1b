/*
 * Lists the kinds of order message, covering order progress, issues, chat, package-size change
 * requests, manual payment steps and courier settlement.
 */
package com.dralalio.runruncampus

enum class RemoteOrderMessageType {
    ORDER_ACCEPTED,
    ORDER_PICKED_UP,
    ORDER_COMPLETED,
    ORDER_ISSUE,
    ORDER_CHAT,
    PACKAGE_SIZE_CHANGE_REQUESTED,
    PACKAGE_SIZE_CHANGE_APPROVED,
    PACKAGE_SIZE_CHANGE_REJECTED,
    MANUAL_PAYMENT_REQUESTED,
    MANUAL_PAYMENT_SUBMITTED,
    MANUAL_PAYMENT_CONFIRMED,
    MANUAL_PAYMENT_REJECTED,
    COURIER_SETTLEMENT_CONFIRMED
}
