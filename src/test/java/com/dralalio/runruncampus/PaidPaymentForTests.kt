package com.dralalio.runruncampus

import java.time.temporal.ChronoUnit
import stubs.backend.BackendState
import stubs.backend.CampusBackend
import stubs.backend.Membership
import stubs.backend.now
import stubs.backend.refresh

/**
 * The billing stand-in answers unpaid; this, among the tests alone, sets one WeChat payment paid as
 * the payment provider would, on whichever running backend stand-in issued it.
 */
fun CampusBackend.markPaid(outTradeNo: String): Boolean =
    running.any { server -> synchronized(server.state) { server.state.markPaid(outTradeNo) } }

/** Marks a WeChat payment paid: the order (fully, once paid in all) or a new membership. */
private fun BackendState.markPaid(outTradeNo: String): Boolean {
    val payment = payments[outTradeNo]?.let(::refresh) ?: return false
    if (payment.status != RemotePaymentStatus.PENDING) return false
    payment.status = RemotePaymentStatus.PAID
    when (payment.type) {
        RemotePaymentBusinessType.ORDER -> orders.getValue(payment.orderId!!).let { order ->
            order.paidCents += payment.amountCents
            if (order.paidCents >= order.feeCents) order.paymentStatus = RemoteOrderPaymentStatus.PAID
        }
        RemotePaymentBusinessType.MEMBERSHIP -> {
            val plan = settings.membershipPlans.first { it.type == payment.plan }
            val at = now()
            memberships += Membership(nextId(), payment.userId, plan.type, plan.title, plan.trips, plan.priceCents, at,
                at.plus(settings.planValidDays(plan), ChronoUnit.DAYS))
        }
    }
    return true
}
