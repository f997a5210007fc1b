// Backend stand-in for RunRun Campus: addresses, messages, coupons, membership passes, credit and feedback.
package stubs.backend

import com.dralalio.runruncampus.*
import java.time.temporal.ChronoUnit

private fun Address.api() = RemoteAddress(id, label, address, zone, isDefault, createdAt.iso(), updatedAt.iso())

fun Coupon.api() = RemoteCoupon(id, title, discountCents, minimumOrderCents, usedAt != null, expiresAt <= now(),
    expiresAt.iso(), usedAt?.iso())

fun Payment.api(orderStatus: RemoteOrderPaymentStatus?) =
    RemotePayment(outTradeNo, type, status, amountCents, orderStatus, expiresAt.iso(),
        parameters.takeIf { status == RemotePaymentStatus.PENDING })

/** A pending payment past its expiry is closed when next looked at. */
fun BackendState.refresh(payment: Payment): Payment {
    if (payment.status == RemotePaymentStatus.PENDING && payment.expiresAt <= now()) {
        payment.status = RemotePaymentStatus.CLOSED
    }
    return payment
}

fun BackendState.newPayment(user: Account, type: RemotePaymentBusinessType, amount: Int, orderId: Long?, plan: RemoteMembershipPlanType?): Payment {
    val outTradeNo = "RRP" + System.currentTimeMillis() + nextId()
    val payment = Payment(outTradeNo, user.id, type, amount, orderId, plan,
        now().plus(settings.int("paymentValidMinutes").toLong(), ChronoUnit.MINUTES), wechatParameters("wx" + token(16)))
    payments[outTradeNo] = payment
    return payment
}

private fun BackendState.addressOf(call: Call, user: Account): Address =
    addresses[call.id()]?.takeIf { it.userId == user.id } ?: notFound("地址不存在")

private fun BackendState.fill(call: Call, address: Address) {
    address.label = call.text("label", "请填写地址标签")
    address.address = call.text("address", "请填写详细地址")
    val zone = call.str("deliveryZone") ?: "STANDARD"
    if (settings.deliveryZones.none { it.code == zone }) bad("配送区域无效")
    address.zone = zone
    address.updatedAt = now()
    val mine = addresses.values.filter { it.userId == address.userId }
    if (call.bool("defaultAddress") == true || mine.none { it.isDefault && it !== address }) makeDefault(address)
}

private fun BackendState.makeDefault(address: Address) {
    addresses.values.filter { it.userId == address.userId }.forEach { it.isDefault = it === address }
}

fun BackendState.profileRoutes(routes: Routes) = with(routes) {
    get("api/v1/addresses") { call ->
        val user = user(call)
        addresses.values.filter { it.userId == user.id }.sortedWith(compareBy({ !it.isDefault }, { it.id })).map { it.api() }
    }
    post("api/v1/addresses") { call ->
        val user = user(call)
        val address = Address(nextId(), user.id, now())
        addresses[address.id] = address
        runCatching { fill(call, address) }.onFailure { addresses.remove(address.id); throw it }
        address.api()
    }
    put("api/v1/addresses/{id}") { call ->
        val address = addressOf(call, user(call))
        fill(call, address)
        address.api()
    }
    post("api/v1/addresses/{id}/default") { call ->
        val address = addressOf(call, user(call))
        makeDefault(address)
        address.api()
    }
    delete("api/v1/addresses/{id}") { call ->
        val address = addressOf(call, user(call))
        addresses.remove(address.id)
        if (address.isDefault) addresses.values.firstOrNull { it.userId == address.userId }?.isDefault = true
        null
    }

    get("api/v1/messages") { call ->
        val user = user(call)
        messages.filter { it.first == user.id }.map { it.second }.reversed()
    }
    post("api/v1/messages/{id}/read") { call ->
        val user = user(call)
        val index = messages.indexOfFirst { it.first == user.id && it.second.id == call.id() }
        if (index < 0) notFound("消息不存在")
        val message = messages[index].second
        if (!message.read) messages[index] = user.id to message.copy(read = true, readAt = now().iso())
        messages[index].second
    }
    post("api/v1/messages/read-all") { call ->
        val user = user(call)
        messages.replaceAll { (owner, m) -> owner to if (owner == user.id && !m.read) m.copy(read = true, readAt = now().iso()) else m }
        null
    }

    get("api/v1/coupons") { call ->
        val user = user(call)
        coupons.values.filter { it.userId == user.id }.map { it.api() }
    }

    get("api/v1/membership") { call ->
        val user = user(call)
        val active = activeMembership(user.id)?.let {
            RemoteActiveMembership(it.id, it.plan, it.title, it.totalTrips, it.remainingTrips, it.priceCents,
                it.purchasedAt.iso(), it.expiresAt.iso(), true)
        }
        RemoteMembershipOverview(active, settings.membershipPlans)
    }
    post("api/v1/membership/purchase") { call ->
        val user = user(call, AccountRole.CUSTOMER)
        val type = call.enumOf<RemoteMembershipPlanType>("plan", "月卡类型无效")
        val plan = settings.membershipPlans.firstOrNull { it.type == type } ?: bad("该月卡暂未开放")
        if (activeMembership(user.id) != null) conflict("已有生效中的月卡")
        newPayment(user, RemotePaymentBusinessType.MEMBERSHIP, plan.priceCents, null, type).api(null)
    }

    get("api/v1/credit/me") { call ->
        val user = user(call)
        val page = call.queryInt("page", 0)
        val size = call.queryInt("size", 50)
        if (page < 0 || size !in 1..100) bad("分页参数无效")
        val events = creditEvents.filter { it.first == user.id }.map { it.second }.reversed()
        val score = creditScore(user.id)
        val risk = when {
            score >= settings.int("creditWatchBelow") -> RemoteCreditRiskLevel.NORMAL
            score >= settings.int("creditHighRiskBelow") -> RemoteCreditRiskLevel.WATCH
            else -> RemoteCreditRiskLevel.HIGH_RISK
        }
        val signals = orders.values.filter { it.involves(user.id) }
            .sumOf { o -> o.issues.count { it.handlingStatus == RemoteOrderIssueStatus.PENDING && it.reporterRole != user.role } }
        RemoteCreditProfile(user.id, user.displayName, score, risk, signals.toLong(),
            events.drop(page * size).take(size), page, size, events.size.toLong(), (events.size + size - 1) / size)
    }

    get("api/v1/feedback") { call ->
        val user = user(call)
        feedback.filter { it.first == user.id }.map { it.second }.reversed()
    }
    post("api/v1/feedback") { call ->
        val user = user(call)
        val type = call.enumOf<RemoteFeedbackType>("type", "反馈类型无效")
        val content = call.text("content", "请填写反馈内容")
        if (content.length > 500) bad("反馈内容不能超过500字")
        RemoteFeedback(nextId(), type, content, now().iso()).also { feedback += user.id to it }
    }
}
