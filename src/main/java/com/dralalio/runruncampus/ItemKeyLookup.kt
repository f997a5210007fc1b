package com.dralalio.runruncampus

import kotlin.jvm.functions.Function1

/** Maps a list index to the key of the item at that index. */
internal class ItemKeyLookup(val key: Function1<Any?, Any?>, items: List<*>) : Function1<Int, Any?> {
    private val items: List<Any?> = items
    /**
     * Throws when index is outside items. key receives the element, which may be null.
     */
    override fun invoke(index: Int): Any? {
        return key.invoke(items[index])
    }
}
