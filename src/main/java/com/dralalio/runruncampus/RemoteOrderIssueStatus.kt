/*
 * Handling states for an issue, of which RemoteOrderIssue defaults to PENDING.
 */
package com.dralalio.runruncampus

enum class RemoteOrderIssueStatus {
    PENDING,
    PROCESSING,
    RESOLVED
}
