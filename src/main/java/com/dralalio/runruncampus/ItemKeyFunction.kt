/*
 * Turns a per-plan key lambda into a lookup by index; an index outside the list throws.
 */
package com.dralalio.runruncampus

class ItemKeyFunction(
    private val key: (RemoteMembershipPlan) -> Any,
    private val items: List<RemoteMembershipPlan>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
