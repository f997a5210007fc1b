/*
 * Request body that sets whether the courier is accepting orders.
 */
package com.dralalio.runruncampus

data class CourierAvailabilityRequest(val acceptingOrders: Boolean)
