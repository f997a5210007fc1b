/*
 * Lists the four states a certification record's status can take.
 */
package com.dralalio.runruncampus

enum class RemoteCourierCertificationStatus {
    NOT_APPLIED,
    PENDING,
    APPROVED,
    REJECTED
}
