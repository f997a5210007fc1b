package com.dralalio.runruncampus

import kotlin.jvm.functions.Function1

/** Item function that yields no value for any item. */
internal object NoItemKey : Function1<Any?, Nothing?> {
    /**
     * Always returns null, for any argument including null.
     */
    override fun invoke(it: Any?): Nothing? {
        return null
    }
}
