/*
 * Request body carrying the delivery code used to complete an order.
 */
package com.dralalio.runruncampus

data class CompleteOrderRequest(val deliveryCode: String)
