/*
 * Holds one page of orders together with the page number, page size and totals.
 */
package com.dralalio.runruncampus

data class RemoteOrderPage(
    val items: List<RemoteOrder>,
    val page: Int,
    val size: Int,
    val totalElements: Long,
    val totalPages: Int
)
