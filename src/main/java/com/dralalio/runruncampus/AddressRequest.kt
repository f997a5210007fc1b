/*
 * Address fields that saveAddress sends when creating or updating an address.
 */
package com.dralalio.runruncampus

data class AddressRequest(
    val label: String,
    val address: String,
    val deliveryZone: String,
    val defaultAddress: Boolean,
)
