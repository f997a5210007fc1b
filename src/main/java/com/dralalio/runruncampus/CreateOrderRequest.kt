/*
 * Holds a new order's merchant, pickup, destination and service fields, plus optional extras with
 * defaults.
 */
package com.dralalio.runruncampus

data class CreateOrderRequest(
    val merchant: String,
    val pickupCode: String,
    val pickupLocation: String,
    val destination: String,
    val serviceType: String,
    val couponId: Long? = null,
    val useMembership: Boolean = false,
    val pickupStation: String = "",
    val deliveryZone: String = DeliveryZoneOption.STANDARD.code
)
