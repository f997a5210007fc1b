/*
 * One credit change: a signed delta, the resulting balance, reason, operator, and nullable ids of
 * a risk signal or earlier event.
 */
package com.dralalio.runruncampus

data class RemoteCreditEvent(
    val id: Long,
    val type: RemoteCreditEventType,
    val delta: Int,
    val balanceAfter: Int,
    val reason: String,
    val operatorName: String,
    val riskSignalId: Long?,
    val originalEventId: Long?,
    val createdAt: String,
)
