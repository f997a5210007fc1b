/*
 * A saved address; deliveryZone defaults to the STANDARD zone code when not passed.
 */
package com.dralalio.runruncampus

data class RemoteAddress(
    val id: Long,
    val label: String,
    val address: String,
    val deliveryZone: String = DeliveryZoneOption.STANDARD.code,
    val defaultAddress: Boolean,
    val createdAt: String,
    val updatedAt: String
)
