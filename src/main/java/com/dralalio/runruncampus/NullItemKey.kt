/*
 * Key function that ignores its item and always returns null.
 */
package com.dralalio.runruncampus

private object NullItemKey : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? = null
}
