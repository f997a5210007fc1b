/*
 * Passes the session user and the saved request key to the store's acknowledge call, returning its
 * result.
 */
package com.dralalio.runruncampus

internal suspend fun acknowledgePendingOrder(
    pendingStore: PendingOrderStore,
    session: AppSession,
    saved: PendingOrder
): Boolean = pendingStore.acknowledge(
    session.userId,
    saved.requestKey
)
