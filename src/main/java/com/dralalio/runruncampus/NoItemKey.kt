package com.dralalio.runruncampus

/** Item function that yields no value for any item. */
internal object NoItemKey : (Any?) -> Nothing? {
    /**
     * Always returns null, for any argument including null.
     */
    override fun invoke(it: Any?): Nothing? {
        return null
    }
}
