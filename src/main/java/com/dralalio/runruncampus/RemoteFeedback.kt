/*
 * One feedback entry; omitted fields default to PENDING status, null resolution and handledAt, and
 * updatedAt equal to createdAt.
 */
package com.dralalio.runruncampus

data class RemoteFeedback(
    val id: Long,
    val type: RemoteFeedbackType,
    val content: String,
    val createdAt: String,
    val handlingStatus: RemoteFeedbackStatus = RemoteFeedbackStatus.PENDING,
    val resolution: String? = null,
    val handledAt: String? = null,
    val updatedAt: String = createdAt
)
