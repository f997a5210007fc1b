/*
 * Looks up the session user's pending order in the store, giving null if none is returned.
 */
package com.dralalio.runruncampus

internal suspend fun loadPendingOrder(
    pendingStore: PendingOrderStore,
    session: AppSession
): PendingOrder? = pendingStore.load(session.userId)
