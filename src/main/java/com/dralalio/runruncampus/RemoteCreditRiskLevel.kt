/*
 * Names three credit risk levels, declared from normal up to high risk.
 */
package com.dralalio.runruncampus

enum class RemoteCreditRiskLevel {
    NORMAL,
    WATCH,
    HIGH_RISK,
}
