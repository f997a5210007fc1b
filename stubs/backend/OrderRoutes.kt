// Backend stand-in for RunRun Campus: orders and their state machine (create, lists, accept, size review, pickup, unable, complete, rating).
package stubs.backend

import com.dralalio.runruncampus.*
import java.time.LocalDate
import java.time.ZoneId
import java.time.format.DateTimeFormatter

private val pending = setOf(RemoteOrderStatus.PENDING_ASSIGNMENT, RemoteOrderStatus.PENDING_REASSIGNMENT)

fun BackendState.view(order: Order, viewer: Account): RemoteOrder {
    val seesCode = viewer.id == order.customerId || viewer.id == order.courierId || viewer.role == AccountRole.ADMIN
    return RemoteOrder(
        id = order.id, orderNo = order.orderNo, merchant = order.merchant,
        pickupCode = order.pickupCode.takeIf { seesCode }, pickupLocation = order.pickupLocation,
        destination = order.destination, pickupStation = order.pickupStation, deliveryZone = order.deliveryZone,
        serviceType = order.serviceType, status = order.status, originalFeeCents = order.originalFeeCents,
        discountCents = order.couponDiscountCents + order.membershipDiscountCents, feeCents = order.feeCents,
        paymentMethod = order.paymentMethod, paymentStatus = order.paymentStatus, paidCents = order.paidCents,
        manualPaymentStatus = order.manualStatus, payerReference = order.payerReference,
        paymentRequestedAt = order.paymentRequestedAt?.iso(), paymentSubmittedAt = order.paymentSubmittedAt?.iso(),
        paymentReviewedAt = order.paymentReviewedAt?.iso(), paymentReviewNote = order.reviewNote,
        courierSettlementStatus = order.settlement, courierSettledAt = order.settledAt?.iso(),
        couponTitle = order.coupon?.title, membershipUsed = order.membership != null,
        membershipPlanTitle = order.membership?.title, courierName = account(order.courierId)?.displayName,
        packageSizeReviewProofUploaded = RemoteProofType.SIZE_REVIEW in order.proofs,
        pickupProofUploaded = RemoteProofType.PICKUP in order.proofs,
        deliveryProofUploaded = RemoteProofType.DELIVERY in order.proofs,
        packageSizeConfirmed = order.packageSizeConfirmed, proposedPackageServiceType = order.proposedServiceType,
        ratingScore = order.ratingScore, ratingComment = order.ratingComment, ratedAt = order.ratedAt?.iso(),
        refunds = order.refunds.toList(),
    )
}

fun BackendState.availableFor(courier: Account): List<Order> =
    orders.values.filter { it.status in pending && courier.id !in it.unableCourierIds && it.customerId != courier.id }

/** An order the caller may see: its customer, its courier, an admin, or a courier looking at an open order. */
fun BackendState.orderFor(call: Call, user: Account): Order {
    val order = orders[call.id()] ?: notFound("订单不存在")
    val open = user.role == AccountRole.COURIER && order.status in pending && user.id !in order.unableCourierIds
    if (!order.involves(user.id) && user.role != AccountRole.ADMIN && !open) notFound("订单不存在")
    return order
}

private fun BackendState.customerOrder(call: Call): Pair<Account, Order> {
    val user = user(call, AccountRole.CUSTOMER)
    return user to (orders[call.id()]?.takeIf { it.customerId == user.id } ?: notFound("订单不存在"))
}

fun BackendState.courierOrder(call: Call): Pair<Account, Order> {
    val user = user(call, AccountRole.COURIER)
    return user to (orders[call.id()]?.takeIf { it.courierId == user.id } ?: notFound("订单不存在"))
}

private fun service(type: String?): ServiceOption = ServiceOption.entries.firstOrNull { it.name == type } ?: bad("服务类型无效")

/** calculateOriginalFeeCents with the zone surcharges of the settings: price in yuan, surcharge only on parcels. */
private fun BackendState.originalFee(service: ServiceOption, zoneCode: String): Int {
    val zone = settings.deliveryZones.firstOrNull { it.code == zoneCode } ?: bad("配送区域无效")
    return service.price * 100 + if (service.kind == PickupKind.PACKAGE) zone.packageSurchargeCents else 0
}

private fun BackendState.membershipDiscount(order: Order): Int =
    minOf(settings.int("membershipTripMaxDiscountCents"), order.originalFeeCents - order.couponDiscountCents).coerceAtLeast(0)

private fun BackendState.refund(order: Order, amount: Int, reason: String) {
    if (amount <= 0) return
    val at = now().iso()
    order.refunds += RemoteRefund(amount, reason, RemoteRefundStatus.SUCCESS, at, at)
    order.paidCents -= amount
    if (order.paidCents == 0) order.paymentStatus = RemoteOrderPaymentStatus.REFUNDED
}

/** Moves an order to another parcel tier: the fee follows, an overpaid part is refunded, an underpaid part is due. */
private fun BackendState.applyServiceType(order: Order, type: String) {
    val next = service(type)
    order.serviceType = type
    order.originalFeeCents = originalFee(next, order.deliveryZone)
    order.couponDiscountCents = minOf(order.coupon?.discountCents ?: 0, order.originalFeeCents)
    order.membership?.let { membership ->
        if (next == ServiceOption.PACKAGE_SMALL) {
            membership.remainingTrips += 1
            order.membership = null
            order.membershipDiscountCents = 0
        } else order.membershipDiscountCents = membershipDiscount(order)
    }
    order.packageSizeConfirmed = true
    order.proposedServiceType = null
    if (order.paidCents > order.feeCents) refund(order, order.paidCents - order.feeCents, "包裹规格调整退差价")
    if (order.paymentStatus == RemoteOrderPaymentStatus.PAID && order.paidCents < order.feeCents) order.paymentStatus = RemoteOrderPaymentStatus.UNPAID
}

/** Cancels the order (the customer's cancel, or a rejected size change): coupon and trip back, paid part refunded. */
private fun BackendState.cancel(order: Order, user: Account): RemoteOrder {
    order.status = RemoteOrderStatus.CANCELLED
    order.coupon?.usedAt = null
    order.membership?.let { it.remainingTrips += 1 }
    refund(order, order.paidCents, "订单取消退款")
    payments.values.filter { it.orderId == order.id && it.status == RemotePaymentStatus.PENDING }
        .forEach { it.status = RemotePaymentStatus.CLOSED }
    addEvent(order, user)
    return view(order, user)
}

private fun Order.awaitsWechatPayment() =
    paymentMethod == RemoteOrderPaymentMethod.WECHAT_APP && paymentStatus != RemoteOrderPaymentStatus.PAID

private fun parseDate(value: String?, name: String): LocalDate? =
    value?.let { runCatching { LocalDate.parse(it.take(10)) }.getOrNull() ?: bad("参数 $name 无效") }

fun BackendState.orderRoutes(routes: Routes) = with(routes) {
    post("api/v1/orders") { call ->
        val user = user(call, AccountRole.CUSTOMER)
        val key = call.header("Idempotency-Key")?.trim()?.takeIf { it.isNotEmpty() } ?: bad("缺少 Idempotency-Key")
        val fingerprint = call.json.toString()
        idempotency[user.id to key]?.let { id ->
            val earlier = orders.getValue(id)
            if (earlier.requestFingerprint != fingerprint) conflict("该请求标识已用于另一笔订单")
            return@post view(earlier, user)
        }
        val service = service(call.str("serviceType"))
        val id = nextId()
        val order = Order(id, "RR" + DateTimeFormatter.BASIC_ISO_DATE.format(LocalDate.now()) + "%06d".format(id), user.id, now())
        order.merchant = call.text("merchant", "请填写商家或快递公司")
        order.pickupCode = call.str("pickupCode")?.trim().orEmpty()
        order.pickupLocation = call.text("pickupLocation", "请填写取件地点")
        order.destination = call.text("destination", "请填写送达地址")
        order.serviceType = service.name
        order.deliveryZone = call.str("deliveryZone")?.takeIf { it.isNotBlank() } ?: "STANDARD"
        order.originalFeeCents = originalFee(service, order.deliveryZone)
        order.pickupStation = call.str("pickupStation")?.takeIf { it.isNotBlank() }?.also { code ->
            val station = settings.pickupStations.firstOrNull { it.code == code } ?: bad("取件点无效")
            if (station.kind != service.kind) bad("取件点与服务类型不匹配")
        }
        val coupon = call.json.get("couponId")?.takeUnless { it.isJsonNull }?.asLong?.let { id ->
            coupons[id]?.takeIf { it.userId == user.id } ?: bad("优惠券不存在")
        }
        if (coupon != null) {
            if (coupon.usedAt != null) conflict("优惠券已使用")
            if (coupon.expiresAt <= now()) conflict("优惠券已过期")
            if (order.originalFeeCents < coupon.minimumOrderCents) conflict("订单金额未达到优惠券使用门槛")
            order.coupon = coupon
            order.couponDiscountCents = minOf(coupon.discountCents, order.originalFeeCents)
        }
        if (call.bool("useMembership") == true) {
            if (service == ServiceOption.PACKAGE_SMALL) bad("小件快递不支持使用月卡")
            val membership = activeMembership(user.id) ?: conflict("没有可用的月卡次数")
            order.membership = membership
            order.membershipDiscountCents = membershipDiscount(order)
            membership.remainingTrips -= 1
        }
        coupon?.usedAt = now()
        order.paymentMethod = settings.orderPaymentMethod
        order.paymentStatus = if (order.feeCents == 0) RemoteOrderPaymentStatus.PAID else RemoteOrderPaymentStatus.UNPAID
        order.packageSizeConfirmed = service.kind != PickupKind.PACKAGE
        order.deliveryCode = digits(6)
        order.requestFingerprint = fingerprint
        orders[order.id] = order
        idempotency[user.id to key] = order.id
        addEvent(order, user)
        view(order, user)
    }

    get("api/v1/orders/mine/active") { call ->
        val user = user(call)
        orders.values.filter { it.involves(user.id) && it.active }.sortedByDescending { it.id }.map { view(it, user) }
    }

    get("api/v1/orders/mine/history") { call ->
        val user = user(call)
        val page = call.queryInt("page", 0)
        val size = call.queryInt("size", 20)
        if (page < 0 || size !in 1..100) bad("分页参数无效")
        val statuses = call.query["status"]?.split(',')?.map { s -> RemoteOrderStatus.entries.firstOrNull { it.name == s.trim() } ?: bad("订单状态无效") }
        val from = parseDate(call.query["startDate"], "startDate")
        val to = parseDate(call.query["endDate"], "endDate")
        val matching = orders.values.filter { o ->
            val day = o.createdAt.atZone(ZoneId.systemDefault()).toLocalDate()
            o.involves(user.id) && (statuses == null || o.status in statuses) &&
                (from == null || day >= from) && (to == null || day <= to)
        }.sortedByDescending { it.id }
        RemoteOrderPage(matching.drop(page * size).take(size).map { view(it, user) }, page, size,
            matching.size.toLong(), (matching.size + size - 1) / size)
    }

    get("api/v1/orders/available") { call ->
        val courier = user(call, AccountRole.COURIER)
        availableFor(courier).sortedBy { it.id }.map { view(it, courier) }
    }

    get("api/v1/orders/{id}") { call -> val user = user(call); view(orderFor(call, user), user) }

    get("api/v1/orders/{id}/events") { call -> orderFor(call, user(call)).events.toList() }

    post("api/v1/orders/{id}/cancel") { call ->
        val (user, order) = customerOrder(call)
        if (order.status !in pending) conflict("骑手已接单，订单不能取消")
        cancel(order, user)
    }

    post("api/v1/orders/{id}/accept") { call ->
        val courier = user(call, AccountRole.COURIER)
        val order = orders[call.id()] ?: notFound("订单不存在")
        if (!courierApproved(courier)) forbidden("骑手认证通过后才能接单")
        if (!courier.acceptingOrders) conflict("请先在工作台上线接单")
        if (order.status !in pending || courier.id in order.unableCourierIds || order.customerId == courier.id) conflict("订单已被接取或不可接单")
        if (orders.values.count { it.courierId == courier.id && it.active } >= settings.int("maxActiveOrdersPerCourier")) {
            conflict("进行中的订单已达上限")
        }
        order.courierId = courier.id
        order.status = RemoteOrderStatus.ACCEPTED
        addEvent(order, courier)
        notify(order.customerId, order, RemoteOrderMessageType.ORDER_ACCEPTED, "骑手已接单", "${courier.displayName} 已接取订单 ${order.orderNo}")
        view(order, courier)
    }

    post("api/v1/orders/{id}/proofs/{type}") { call ->
        val (_, order) = courierOrder(call)
        val type = RemoteProofType.entries.firstOrNull { it.name == call.path("type") } ?: notFound("凭证类型无效")
        val allowed = when (type) {
            RemoteProofType.SIZE_REVIEW -> order.status == RemoteOrderStatus.ACCEPTED && !order.packageSizeConfirmed
            RemoteProofType.PICKUP -> order.status == RemoteOrderStatus.ACCEPTED
            RemoteProofType.DELIVERY -> order.status == RemoteOrderStatus.PICKED_UP
        }
        if (!allowed) conflict("当前订单状态不能上传该凭证")
        val upload = call.upload()
        val proof = RemoteOrderProof(nextId(), type, upload.fileName, upload.contentType, upload.bytes.size.toLong(), now().iso())
        order.proofs[type] = Proof(proof, upload)
        proof
    }

    post("api/v1/orders/{id}/package-size") { call ->
        val (courier, order) = courierOrder(call)
        val type = service(call.str("serviceType"))
        if (type.kind != PickupKind.PACKAGE || !order.serviceType.startsWith("PACKAGE_")) bad("只有快递订单可以调整包裹规格")
        if (order.status != RemoteOrderStatus.ACCEPTED || order.packageSizeConfirmed) conflict("当前订单不需要确认包裹规格")
        if (order.proposedServiceType != null) conflict("规格调整正在等待用户确认")
        if (RemoteProofType.SIZE_REVIEW !in order.proofs) conflict("请先上传规格核验照片")
        if (order.awaitsWechatPayment()) conflict("用户尚未完成支付")
        if (type.price > service(order.serviceType).price) {
            order.proposedServiceType = type.name
            notify(order.customerId, order, RemoteOrderMessageType.PACKAGE_SIZE_CHANGE_REQUESTED, "包裹规格需要调整",
                "骑手核验后建议调整为「${type.label}」，请确认")
        } else applyServiceType(order, type.name)
        view(order, courier)
    }

    post("api/v1/orders/{id}/package-size/approve") { call ->
        val (user, order) = customerOrder(call)
        val proposed = order.proposedServiceType ?: conflict("没有待确认的规格调整")
        applyServiceType(order, proposed)
        notify(order.courierId, order, RemoteOrderMessageType.PACKAGE_SIZE_CHANGE_APPROVED, "规格调整已同意", "用户已同意订单 ${order.orderNo} 的规格调整")
        view(order, user)
    }

    post("api/v1/orders/{id}/package-size/reject") { call ->
        val (user, order) = customerOrder(call)
        if (order.proposedServiceType == null) conflict("没有待确认的规格调整")
        order.proposedServiceType = null
        notify(order.courierId, order, RemoteOrderMessageType.PACKAGE_SIZE_CHANGE_REJECTED, "规格调整被拒绝", "用户拒绝了订单 ${order.orderNo} 的规格调整，订单已取消")
        cancel(order, user)
    }

    post("api/v1/orders/{id}/pickup") { call ->
        val (courier, order) = courierOrder(call)
        if (order.status != RemoteOrderStatus.ACCEPTED) conflict("当前订单状态不能确认取件")
        if (!order.packageSizeConfirmed) conflict("请先确认包裹规格")
        if (RemoteProofType.PICKUP !in order.proofs) conflict("请先上传取件凭证")
        if (order.awaitsWechatPayment()) conflict("用户尚未完成支付")
        order.status = RemoteOrderStatus.PICKED_UP
        addEvent(order, courier)
        notify(order.customerId, order, RemoteOrderMessageType.ORDER_PICKED_UP, "骑手已取件", "订单 ${order.orderNo} 正在配送中")
        view(order, courier)
    }

    post("api/v1/orders/{id}/unable") { call ->
        val (courier, order) = courierOrder(call)
        val reason = call.text("reason", "请填写无法履约的原因")
        if (order.status != RemoteOrderStatus.ACCEPTED) conflict("当前订单状态不能放弃")
        if (RemoteProofType.PICKUP in order.proofs || RemoteProofType.SIZE_REVIEW in order.proofs) conflict("已上传凭证的订单不能放弃")
        order.courierId = null
        order.unableCourierIds += courier.id
        order.status = RemoteOrderStatus.PENDING_REASSIGNMENT
        order.latitude = null; order.longitude = null; order.locationAt = null
        addEvent(order, courier)
        notify(order.customerId, order, RemoteOrderMessageType.ORDER_ISSUE, "订单重新派单", "骑手无法履约：$reason，订单已重新等待接单")
        UnableOrderResponse(order.id, order.orderNo, order.status)
    }

    get("api/v1/orders/{id}/delivery-code") { call ->
        val (_, order) = customerOrder(call)
        if (order.status != RemoteOrderStatus.PICKED_UP) conflict("骑手取件后才能查看收货码")
        if (order.paymentMethod == RemoteOrderPaymentMethod.PERSONAL_QR_MANUAL && order.paymentStatus != RemoteOrderPaymentStatus.PAID) {
            conflict("请先完成付款")
        }
        DeliveryCodeResponse(order.deliveryCode)
    }

    post("api/v1/orders/{id}/complete") { call ->
        val (courier, order) = courierOrder(call)
        if (order.status != RemoteOrderStatus.PICKED_UP) conflict("当前订单状态不能完成")
        if (RemoteProofType.DELIVERY !in order.proofs) conflict("请先上传送达凭证")
        if (order.paymentMethod != RemoteOrderPaymentMethod.CASH_ON_DELIVERY && order.paymentStatus != RemoteOrderPaymentStatus.PAID) {
            conflict("用户尚未完成付款")
        }
        if (call.str("deliveryCode")?.trim() != order.deliveryCode) bad("收货码不正确")
        if (order.paymentMethod == RemoteOrderPaymentMethod.CASH_ON_DELIVERY) {
            order.paidCents = order.feeCents
            order.paymentStatus = RemoteOrderPaymentStatus.PAID
        }
        if (order.paymentMethod == RemoteOrderPaymentMethod.PERSONAL_QR_MANUAL) order.settlement = RemoteCourierSettlementStatus.PENDING
        order.status = RemoteOrderStatus.COMPLETED
        order.completedAt = now()
        addEvent(order, courier)
        notify(order.customerId, order, RemoteOrderMessageType.ORDER_COMPLETED, "订单已送达", "订单 ${order.orderNo} 已完成，欢迎评价骑手")
        view(order, courier)
    }

    post("api/v1/orders/{id}/rating") { call ->
        val (user, order) = customerOrder(call)
        if (order.status != RemoteOrderStatus.COMPLETED) conflict("订单完成后才能评价")
        if (order.ratingScore != null) conflict("订单已评价")
        val score = call.json.get("score")?.takeUnless { it.isJsonNull }?.asInt ?: bad("请选择评分")
        if (score !in 1..5) bad("评分需为1-5分")
        order.ratingScore = score
        order.ratingComment = call.str("comment")?.trim()?.takeIf { it.isNotEmpty() }
        order.ratedAt = now()
        view(order, user)
    }
}

