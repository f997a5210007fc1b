/*
 * Describes a reported problem on an order, covering its type, its reporter and its handling
 * progress.
 */
package com.dralalio.runruncampus

data class RemoteOrderIssue(
    val id: Long?,
    val type: RemoteOrderIssueType,
    val description: String,
    val reporterName: String,
    val reporterRole: AccountRole,
    val createdAt: String,
    val handlingStatus: RemoteOrderIssueStatus = RemoteOrderIssueStatus.PENDING,
    val resolution: String? = null,
    val handledAt: String? = null,
    val updatedAt: String? = null
)
