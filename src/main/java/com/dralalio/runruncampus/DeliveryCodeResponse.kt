/*
 * Wraps a single delivery code string in a data class.
 */
package com.dralalio.runruncampus

data class DeliveryCodeResponse(
    val deliveryCode: String
)
