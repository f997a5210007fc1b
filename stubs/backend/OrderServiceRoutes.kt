// Backend stand-in for RunRun Campus: order chat, issues, courier location, manual QR payment and WeChat payments (billing stand-in).
package stubs.backend

import com.dralalio.runruncampus.*
import java.time.temporal.ChronoUnit

private fun Order.manual() = RemoteManualPayment(
    id, manualStatus, feeCents, payerReference, paymentRequestedAt?.iso(), paymentSubmittedAt?.iso(),
    paymentReviewedAt?.iso(), reviewerName, reviewNote, settlement, settledAt?.iso(), null,
)

private fun Order.counterpart(userId: Long): Long? = if (userId == customerId) courierId else customerId

/** Only the order's customer and courier talk, report and follow it. */
private fun BackendState.participantOrder(call: Call): Pair<Account, Order> {
    val user = user(call)
    val order = orders[call.id()]?.takeIf { it.involves(user.id) } ?: notFound("订单不存在")
    return user to order
}

fun BackendState.orderServiceRoutes(routes: Routes) = with(routes) {
    get("api/v1/orders/chat/unread") { call ->
        val user = user(call)
        val counts = orders.values.filter { it.involves(user.id) }
            .map { o -> RemoteOrderChatUnreadCount(o.id, o.chats.count { !it.read && it.item.recipientId == user.id }.toLong()) }
            .filter { it.unreadCount > 0 }
        RemoteOrderChatUnread(counts.sumOf { it.unreadCount }, counts)
    }
    get("api/v1/orders/{id}/chat") { call ->
        val (user, order) = participantOrder(call)
        order.chats.filter { it.item.recipientId == user.id }.forEach { it.read = true }
        order.chats.map { it.item }
    }
    post("api/v1/orders/{id}/chat") { call ->
        val (user, order) = participantOrder(call)
        val content = call.onlyString("请输入消息内容")
        if (content.length > 500) bad("消息不能超过500字")
        val recipient = order.counterpart(user.id) ?: conflict("骑手接单后才能发送消息")
        if (!order.active) conflict("订单已结束，不能继续聊天")
        val chat = RemoteOrderChat(nextId(), user.id, user.displayName, recipient, content, now().iso())
        order.chats += Chat(chat)
        notify(recipient, order, RemoteOrderMessageType.ORDER_CHAT, "${user.displayName} 发来消息", content)
        chat
    }

    post("api/v1/orders/{id}/issues") { call ->
        val (user, order) = participantOrder(call)
        val type = call.enumOf<RemoteOrderIssueType>("type", "问题类型无效")
        val description = call.text("description", "请描述遇到的问题")
        if (description.length > 500) bad("问题描述不能超过500字")
        val issue = RemoteOrderIssue(nextId(), type, description, user.displayName, user.role, now().iso())
        order.issues += issue
        notify(order.counterpart(user.id), order, RemoteOrderMessageType.ORDER_ISSUE, "订单问题反馈", description)
        issue
    }
    get("api/v1/orders/{id}/issues") { call -> participantOrder(call).second.issues.toList() }

    post("api/v1/orders/{id}/location") { call ->
        val (_, order) = courierOrder(call)
        if (order.status != RemoteOrderStatus.ACCEPTED && order.status != RemoteOrderStatus.PICKED_UP) conflict("当前订单不需要共享位置")
        val latitude = call.double("latitude")?.takeIf { it in -90.0..90.0 } ?: bad("纬度无效")
        val longitude = call.double("longitude")?.takeIf { it in -180.0..180.0 } ?: bad("经度无效")
        order.latitude = latitude
        order.longitude = longitude
        order.locationAt = now()
        RemoteCourierLocation(true, latitude, longitude, order.locationAt!!.iso())
    }
    get("api/v1/orders/{id}/location") { call ->
        val (_, order) = participantOrder(call)
        val sharing = (order.status == RemoteOrderStatus.ACCEPTED || order.status == RemoteOrderStatus.PICKED_UP) && order.latitude != null
        if (sharing) RemoteCourierLocation(true, order.latitude, order.longitude, order.locationAt?.iso())
        else RemoteCourierLocation(false, null, null, null)
    }

    get("api/v1/orders/{id}/manual-payment") { call -> participantOrder(call).second.manual() }
    post("api/v1/orders/{id}/manual-payment/request") { call ->
        val (_, order) = courierOrder(call)
        if (order.paymentMethod != RemoteOrderPaymentMethod.PERSONAL_QR_MANUAL) conflict("该订单不是扫码付款订单")
        if (order.status != RemoteOrderStatus.PICKED_UP) conflict("取件后到达时才能通知付款")
        if (order.paymentStatus == RemoteOrderPaymentStatus.PAID) conflict("订单已付款")
        if (order.manualStatus != RemoteManualPaymentStatus.NOT_REQUESTED && order.manualStatus != RemoteManualPaymentStatus.REJECTED) {
            conflict("已通知用户付款")
        }
        order.manualStatus = RemoteManualPaymentStatus.AWAITING_PAYMENT
        order.paymentRequestedAt = now()
        notify(order.customerId, order, RemoteOrderMessageType.MANUAL_PAYMENT_REQUESTED, "骑手已到达，请扫码付款",
            "订单 ${order.orderNo} 需支付 ${"%.2f".format(order.feeCents / 100.0)} 元")
        order.manual()
    }
    post("api/v1/orders/{id}/manual-payment/submit") { call ->
        val user = user(call, AccountRole.CUSTOMER)
        val order = orders[call.id()]?.takeIf { it.customerId == user.id } ?: notFound("订单不存在")
        if (order.manualStatus != RemoteManualPaymentStatus.AWAITING_PAYMENT && order.manualStatus != RemoteManualPaymentStatus.REJECTED) {
            conflict("骑手尚未发起收款")
        }
        val reference = call.text("payerReference", "请填写付款人信息")
        if (reference.length > 64) bad("付款人信息不能超过64字")
        order.payerReference = reference
        order.manualStatus = RemoteManualPaymentStatus.SUBMITTED
        order.paymentSubmittedAt = now()
        notify(order.courierId, order, RemoteOrderMessageType.MANUAL_PAYMENT_SUBMITTED, "用户已提交付款", "订单 ${order.orderNo} 付款待核验")
        order.manual()
    }

    post("api/v1/payments/orders/{id}/wechat") { call ->
        val user = user(call, AccountRole.CUSTOMER)
        val order = orders[call.id()]?.takeIf { it.customerId == user.id } ?: notFound("订单不存在")
        if (order.paymentMethod != RemoteOrderPaymentMethod.WECHAT_APP) conflict("该订单不支持微信支付")
        if (!order.active) conflict("订单已结束")
        if (order.paymentStatus == RemoteOrderPaymentStatus.PAID) conflict("订单已支付")
        payments.values.filter { it.orderId == order.id && it.status == RemotePaymentStatus.PENDING }
            .forEach { it.status = RemotePaymentStatus.CLOSED }
        newPayment(user, RemotePaymentBusinessType.ORDER, order.feeCents - order.paidCents, order.id, null).api(order.paymentStatus)
    }
    get("api/v1/payments/{outTradeNo}") { call ->
        val user = user(call)
        val payment = payments[call.path("outTradeNo")]?.takeIf { it.userId == user.id } ?: notFound("支付记录不存在")
        refresh(payment).api(payment.orderId?.let { orders[it]?.paymentStatus })
    }
}
