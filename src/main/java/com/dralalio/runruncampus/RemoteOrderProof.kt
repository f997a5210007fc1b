/*
 * Describes one file attached to an order as proof; its id may be null.
 */
package com.dralalio.runruncampus

data class RemoteOrderProof(
    val id: Long?,
    val type: RemoteProofType,
    val originalFileName: String,
    val contentType: String,
    val sizeBytes: Long,
    val createdAt: String
)
