/*
 * Content-type function that returns null for every item it receives.
 */
package com.dralalio.runruncampus

object DefaultContentType : (Any) -> Any? {
    override fun invoke(item: Any): Any? = null
}
