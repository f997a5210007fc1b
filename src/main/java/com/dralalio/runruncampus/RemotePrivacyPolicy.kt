/*
 * Immutable policy record whose version, dates, operator contact and content are all non-null
 * strings.
 */
package com.dralalio.runruncampus

data class RemotePrivacyPolicy(
    val version: String,
    val title: String,
    val effectiveDate: String,
    val operatorName: String,
    val contact: String,
    val content: String
)
