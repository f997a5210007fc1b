/*
 * Categories a feedback entry can take, held in RemoteFeedback.type.
 */
package com.dralalio.runruncampus

enum class RemoteFeedbackType {
    FUNCTION,
    ACCOUNT,
    OTHER
}
