/*
 * Holds an overall unread total beside per-order counts, and nothing here checks that they add up.
 */
package com.dralalio.runruncampus

data class RemoteOrderChatUnread(
    val total: Long,
    val orders: List<RemoteOrderChatUnreadCount>
)
