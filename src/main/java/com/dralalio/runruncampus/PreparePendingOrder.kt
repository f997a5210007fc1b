/*
 * Asks the store to build a pending order from the session user and the order request.
 */
package com.dralalio.runruncampus

internal suspend fun preparePendingOrder(
    pendingStore: PendingOrderStore,
    session: AppSession,
    request: CreateOrderRequest
): PendingOrder = pendingStore.prepare(
    session.userId,
    request
)
