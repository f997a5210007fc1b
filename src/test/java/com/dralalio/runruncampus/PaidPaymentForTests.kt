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

/** The operator's review of a submitted manual QR payment, among the tests alone: confirms (paid) or rejects it. */
fun CampusBackend.reviewManualPayment(orderId: Long, confirmed: Boolean = true, note: String? = null): Boolean =
    running.any { server -> synchronized(server.state) { server.state.reviewManualPayment(orderId, confirmed, note) } }

private fun BackendState.reviewManualPayment(orderId: Long, confirmed: Boolean, note: String?): Boolean {
    val order = orders[orderId]?.takeIf { it.manualStatus == RemoteManualPaymentStatus.SUBMITTED } ?: return false
    order.manualStatus = if (confirmed) RemoteManualPaymentStatus.CONFIRMED else RemoteManualPaymentStatus.REJECTED
    order.paymentReviewedAt = now()
    order.reviewerName = settings.obj("admin").get("displayName").asString
    order.reviewNote = note
    if (confirmed) {
        order.paidCents = order.feeCents
        order.paymentStatus = RemoteOrderPaymentStatus.PAID
    }
    val type = if (confirmed) RemoteOrderMessageType.MANUAL_PAYMENT_CONFIRMED else RemoteOrderMessageType.MANUAL_PAYMENT_REJECTED
    val title = if (confirmed) "付款已确认" else "付款未通过核验"
    notify(order.customerId, order, type, title, "订单 ${order.orderNo}：$title")
    notify(order.courierId, order, type, title, "订单 ${order.orderNo}：$title")
    return true
}
