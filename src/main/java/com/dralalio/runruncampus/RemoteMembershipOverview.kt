/*
 * Pairs a nullable active membership with a list of membership plans.
 */
package com.dralalio.runruncampus

data class RemoteMembershipOverview(
    val active: RemoteActiveMembership?,
    val plans: List<RemoteMembershipPlan>
)
