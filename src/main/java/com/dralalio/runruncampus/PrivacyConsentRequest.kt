/*
 * Request body naming the privacy policy version being consented to.
 */
package com.dralalio.runruncampus

data class PrivacyConsentRequest(
    val version: String
)
