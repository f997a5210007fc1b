package com.dralalio.runruncampus

/** Maps a list index to the key of the item at that index. */
internal class ItemKeyLookup(val key: (Any?) -> Any?, private val items: List<Any?>) : (Int) -> Any? {
    /**
     * Throws when index is outside items. key receives the element, which may be null.
     */
    override fun invoke(index: Int): Any? {
        return key.invoke(items[index])
    }
}
