/*
 * Request body carrying one latitude and longitude position update.
 */
package com.dralalio.runruncampus

data class LocationUpdateRequest(val latitude: Double, val longitude: Double)
