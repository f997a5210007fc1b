/*
 * Pairs a user's score and risk level with one page of credit events and the totals needed to
 * request further pages.
 */
package com.dralalio.runruncampus

data class RemoteCreditProfile(
    val userId: Long,
    val displayName: String,
    val score: Int,
    val riskLevel: RemoteCreditRiskLevel,
    val pendingSignals: Long,
    val events: List<RemoteCreditEvent>,
    val page: Int,
    val size: Int,
    val totalElements: Long,
    val totalPages: Int,
)
