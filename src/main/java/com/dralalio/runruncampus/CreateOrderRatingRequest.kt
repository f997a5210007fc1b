/*
 * Carries a rating's integer score and an optional, nullable text comment.
 */
package com.dralalio.runruncampus

data class CreateOrderRatingRequest(
    val score: Int,
    val comment: String?
)
