/*
 * Adapts an item-based content-type function into a lookup by list index.
 */
package com.dralalio.runruncampus

private class ItemContentTypeByIndex(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
