package com.dralalio.runruncampus

/**
 * The courier's reason for handing an accepted order back for reassignment.
 */
data class UnableOrderRequest(val reason: String)
