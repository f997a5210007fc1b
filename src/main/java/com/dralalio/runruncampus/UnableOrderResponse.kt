/*
 * Response naming an order by id and number, with its remote status.
 */
package com.dralalio.runruncampus

data class UnableOrderResponse(
    val orderId: Long,
    val orderNo: String,
    val status: RemoteOrderStatus,
)
