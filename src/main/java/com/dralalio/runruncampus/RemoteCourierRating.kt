/*
 * Pairs a courier's average rating score with how many ratings it covers.
 */
package com.dralalio.runruncampus

data class RemoteCourierRating(
    val averageScore: Double,
    val ratingCount: Long,
)
