/*
 * Unread message count for a single order, keyed by its Long id.
 */
package com.dralalio.runruncampus

data class RemoteOrderChatUnreadCount(
    val orderId: Long,
    val unreadCount: Long
)
