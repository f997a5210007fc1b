/*
 * Groups campus name, hours, pickup stations and delivery zones; data class equality compares both
 * lists element by element.
 */
package com.dralalio.runruncampus

data class RemoteServiceConfiguration(
    val campusName: String,
    val businessHours: String,
    val pickupStations: List<RemotePickupStation>,
    val deliveryZones: List<RemoteDeliveryZone>
)
