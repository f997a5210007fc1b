/*
 * Adapts a per-plan content-type lambda into a lookup by list index over a fixed plan list.
 */
package com.dralalio.runruncampus

class ItemContentTypeFunction(
    private val contentType: (RemoteMembershipPlan) -> Any?,
    private val items: List<RemoteMembershipPlan>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
