/*
 * Feedback submission body that pairs a feedback type with its text.
 */
package com.dralalio.runruncampus

data class CreateFeedbackRequest(
    val type: RemoteFeedbackType,
    val content: String,
)
