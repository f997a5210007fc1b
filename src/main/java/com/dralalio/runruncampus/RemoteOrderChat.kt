/*
 * One chat message: sender and recipient ids, sender name, text and a string timestamp.
 */
package com.dralalio.runruncampus

data class RemoteOrderChat(
    val id: Long,
    val senderId: Long,
    val senderName: String,
    val recipientId: Long,
    val content: String,
    val createdAt: String
)
