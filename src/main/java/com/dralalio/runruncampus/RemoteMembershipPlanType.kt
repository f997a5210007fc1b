/*
 * Enumerates three fixed membership plan kinds with no extra data.
 */
package com.dralalio.runruncampus

enum class RemoteMembershipPlanType {
    LIGHT,
    STUDENT,
    ROOMMATE
}
