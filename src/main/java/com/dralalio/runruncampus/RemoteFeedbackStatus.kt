/*
 * Handling stages of a feedback entry; PENDING is RemoteFeedback's default.
 */
package com.dralalio.runruncampus

enum class RemoteFeedbackStatus {
    PENDING,
    PROCESSING,
    RESOLVED
}
