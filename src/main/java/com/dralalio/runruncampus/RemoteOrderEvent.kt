/*
 * One order event: a status, the actor's name and the creation time as text.
 */
package com.dralalio.runruncampus

data class RemoteOrderEvent(
    val id: Long,
    val status: RemoteOrderStatus,
    val actorName: String,
    val createdAt: String
)
