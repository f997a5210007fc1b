package com.dralalio.runruncampus

/** Maps a list index to the content type of the item at that index. */
internal class ItemContentTypeLookup(val contentType: (Any?) -> Any?, private val items: List<Any?>) : (Int) -> Any? {
    /**
     * Throws when index is outside items. contentType receives the element, which may itself be
     * null.
     */
    override fun invoke(index: Int): Any? {
        return contentType.invoke(items[index])
    }
}
