package com.dralalio.runruncampus

// Default content type for lazy list items: always null.
object NullContentType : (Any?) -> Any? {
    /**
     * Ignores its argument, so every item shares one content type.
     */
    override fun invoke(value: Any?): Any? = null
}
