/*
 * Names the three courier settlement states: not applicable, pending and settled.
 */
package com.dralalio.runruncampus

enum class RemoteCourierSettlementStatus {
    NOT_APPLICABLE,
    PENDING,
    SETTLED,
}
