/*
 * Names the three credit event kinds: admin adjustment, confirmed risk and reversal.
 */
package com.dralalio.runruncampus

enum class RemoteCreditEventType {
    ADMIN_ADJUSTMENT,
    RISK_CONFIRMED,
    REVERSAL,
}
