/*
 * Lists the six states an order can be in, including cancellation.
 */
package com.dralalio.runruncampus

enum class RemoteOrderStatus {
    PENDING_ASSIGNMENT,
    PENDING_REASSIGNMENT,
    ACCEPTED,
    PICKED_UP,
    COMPLETED,
    CANCELLED
}
