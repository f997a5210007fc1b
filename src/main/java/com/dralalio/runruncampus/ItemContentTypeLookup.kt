package com.dralalio.runruncampus

import kotlin.jvm.functions.Function1

/** Maps a list index to the content type of the item at that index. */
internal class ItemContentTypeLookup(val contentType: Function1<Any?, Any?>, items: List<*>) : Function1<Int, Any?> {
    private val items: List<Any?> = items
    /**
     * Throws when index is outside items. contentType receives the element, which may itself be
     * null.
     */
    override fun invoke(index: Int): Any? {
        return contentType.invoke(items[index])
    }
}
