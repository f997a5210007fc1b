/*
 * Request body with the service type chosen when confirming package size.
 */
package com.dralalio.runruncampus

data class ConfirmPackageSizeRequest(val serviceType: String)
