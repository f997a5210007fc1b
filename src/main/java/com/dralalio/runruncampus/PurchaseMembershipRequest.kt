/*
 * Holds only the membership plan chosen for a purchase.
 */
package com.dralalio.runruncampus

data class PurchaseMembershipRequest(
    val plan: RemoteMembershipPlanType
)
