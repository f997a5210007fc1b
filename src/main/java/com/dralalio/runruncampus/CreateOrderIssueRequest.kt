/*
 * Order issue report body that pairs an issue type with a description.
 */
package com.dralalio.runruncampus

data class CreateOrderIssueRequest(
    val type: RemoteOrderIssueType,
    val description: String,
)
