/*
 * Holds one order message as an immutable record; readAt may be null, and both timestamps are
 * plain strings.
 */
package com.dralalio.runruncampus

data class RemoteOrderMessage(
    val id: Long,
    val orderId: Long,
    val orderNo: String,
    val type: RemoteOrderMessageType,
    val title: String,
    val content: String,
    val read: Boolean,
    val createdAt: String,
    val readAt: String?
)
