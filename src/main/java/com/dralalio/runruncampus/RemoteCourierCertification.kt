/*
 * Holds one certification record as immutable values; status is required, while id, personal
 * details and review fields may be null.
 */
package com.dralalio.runruncampus

/**
 * Callers may omit the last three fields, which default to null or false.
 */
data class RemoteCourierCertification(
    val id: Long?,
    val courierId: Long,
    val courierName: String,
    val phone: String,
    val realName: String?,
    val studentId: String?,
    val campus: String?,
    val status: RemoteCourierCertificationStatus,
    val rejectionReason: String?,
    val submittedAt: String?,
    val reviewedAt: String?,
    val reviewerName: String?,
    val approved: Boolean,
    val validUntil: String? = null,
    val approvedValidUntil: String? = null,
    val photoUploaded: Boolean = false
)
