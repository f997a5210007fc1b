// Backend stand-in for RunRun Campus: accounts, login captcha, sessions, privacy consent and deletion, service settings.
package stubs.backend

import com.dralalio.runruncampus.*
import java.time.temporal.ChronoUnit

fun BackendState.createAccount(phone: String, password: String, displayName: String, role: AccountRole): Account {
    val account = Account(nextId(), phone, displayName, role, now())
    account.passwordHash = hash(password)
    accounts[account.id] = account
    if (role == AccountRole.CUSTOMER) {
        for (grant in settings.objects("newAccountCoupons")) {
            val coupon = Coupon(nextId(), account.id, grant.get("title").asString, grant.get("discountCents").asInt,
                grant.get("minimumOrderCents").asInt, now().plus(grant.get("validDays").asLong, ChronoUnit.DAYS))
            coupons[coupon.id] = coupon
        }
    }
    var balance = settings.int("creditBaseScore")
    for (event in settings.objects("creditEvents").filter { it.get("phone").asString == phone }) {
        val delta = event.get("delta").asInt
        balance += delta
        creditEvents += account.id to RemoteCreditEvent(nextId(), RemoteCreditEventType.valueOf(event.get("type").asString),
            delta, balance, event.get("reason").asString, event.get("operatorName").asString, null, null, now().iso())
    }
    return account
}

fun BackendState.creditScore(userId: Long): Int =
    creditEvents.lastOrNull { it.first == userId }?.second?.balanceAfter ?: settings.int("creditBaseScore")

private fun Account.api() = ApiUser(id, phone, displayName, role, privacyVersion)

private fun BackendState.signIn(call: Call, account: Account): AuthResponse {
    val session = openSession(account, call.str("clientType") ?: "ANDROID", call.str("deviceName") ?: "Android 设备")
    return AuthResponse(session.token, account.api())
}

private fun BackendState.checkNewPassword(password: String?): String {
    if (password == null || password.length !in 6..72) bad("密码长度需为6-72位")
    return password
}

fun BackendState.accountRoutes(routes: Routes) = with(routes) {
    post("api/v1/auth/captcha") {
        val code = digits(4)
        val token = token()
        val expiresAt = now().plusSeconds(settings.int("captchaValidSeconds").toLong())
        captchas[token] = Captcha(code, expiresAt)
        CaptchaChallenge(token, CaptchaImage.dataUrl(code), expiresAt.iso())
    }

    post("api/v1/auth/register") { call ->
        val phone = call.text("phone", "请输入手机号")
        if (!phone.matches(Regex("1\\d{10}"))) bad("请输入11位手机号")
        val password = checkNewPassword(call.str("password"))
        val name = call.text("displayName", "请输入昵称")
        val role = call.enumOf<AccountRole>("role", "账号类型无效")
        if (role == AccountRole.ADMIN) bad("不能注册管理员账号")
        if (byPhone(phone) != null) conflict("该手机号已注册")
        val account = createAccount(phone, password, name, role)
        call.str("privacyPolicyVersion")?.let { account.privacyVersion = it; account.privacyAcceptedAt = now() }
        signIn(call, account)
    }

    post("api/v1/auth/login") { call ->
        val phone = call.text("phone", "请输入手机号")
        if ((failedLogins[phone] ?: 0) >= settings.int("captchaAfterFailedLogins")) {
            val token = call.str("captchaToken")
            val code = call.str("captchaCode")
            if (token.isNullOrBlank() || code.isNullOrBlank()) throw ApiError(428, "请输入图形验证码")
            val captcha = captchas.remove(token)
            if (captcha == null || captcha.expiresAt <= now()) throw ApiError(428, "图形验证码已过期，请重新获取")
            if (captcha.code != code) throw ApiError(428, "图形验证码错误")
        }
        val account = byPhone(phone)
        if (account == null || !passwordMatches(account, call.str("password"))) {
            failedLogins[phone] = (failedLogins[phone] ?: 0) + 1
            throw ApiError(401, "手机号或密码错误")
        }
        failedLogins.remove(phone)
        signIn(call, account)
    }

    post("api/v1/auth/logout") { call -> session(call).revoked = true; null }

    post("api/v1/auth/password") { call ->
        val session = session(call)
        val user = accounts.getValue(session.userId)
        if (!passwordMatches(user, call.str("currentPassword"))) bad("当前密码不正确")
        user.passwordHash = hash(checkNewPassword(call.str("newPassword")))
        sessions.values.filter { it.userId == user.id }.forEach { it.revoked = true }
        null
    }

    get("api/v1/auth/sessions") { call ->
        val current = session(call)
        sessions.values.filter { it.userId == current.userId && !it.revoked && it.expiresAt > now() }
            .sortedByDescending { it.createdAt }
            .map { RemoteSession(it.id, it.deviceName, it.clientType, it.createdAt.iso(), it.expiresAt.iso(), it.id == current.id) }
    }

    delete("api/v1/auth/sessions/{id}") { call ->
        val current = session(call)
        val target = sessions.values.firstOrNull { it.id == call.id() && it.userId == current.userId && !it.revoked }
            ?: notFound("登录设备不存在")
        target.revoked = true
        null
    }

    delete("api/v1/auth/sessions/others") { call ->
        val current = session(call)
        val others = sessions.values.filter { it.userId == current.userId && it.id != current.id && !it.revoked }
        others.forEach { it.revoked = true }
        RevokeSessionsResponse(others.size.toLong())
    }

    get("api/v1/privacy/policy") { settings.privacyPolicy }

    post("api/v1/privacy/consent") { call ->
        val user = user(call)
        val version = call.onlyString("缺少隐私政策版本")
        val current = settings.privacyPolicy.version
        if (version != current) bad("隐私政策已更新，请阅读最新版本后再同意")
        user.privacyVersion = version
        user.privacyAcceptedAt = now()
        RemotePrivacyConsent(true, current, version, user.privacyAcceptedAt!!.iso())
    }

    post("api/v1/privacy/withdrawal") { call ->
        val user = user(call)
        user.privacyVersion = null
        user.privacyAcceptedAt = null
        sessions.values.filter { it.userId == user.id }.forEach { it.revoked = true }
        null
    }

    post("api/v1/privacy/account-deletion") { call ->
        val user = user(call)
        if (call.bool("confirmed") == false) bad("请确认注销账号")
        if (!passwordMatches(user, call.str("password"))) bad("登录密码不正确")
        if (user.role == AccountRole.ADMIN) forbidden("管理员账号不能注销")
        val mine = orders.values.filter { it.involves(user.id) }
        if (mine.any { it.active }) conflict("存在进行中的订单，暂不能注销")
        if (mine.any { o -> o.paymentStatus == RemoteOrderPaymentStatus.REFUNDING || o.refunds.any { it.status == RemoteRefundStatus.PENDING } }) {
            conflict("存在未完成的退款，暂不能注销")
        }
        user.deleted = true
        user.phone = "deleted-${user.id}"
        user.displayName = "已注销用户"
        user.acceptingOrders = false
        sessions.values.filter { it.userId == user.id }.forEach { it.revoked = true }
        addresses.values.removeIf { it.userId == user.id }
        null
    }

    get("api/v1/service-config") {
        RemoteServiceConfiguration(settings.string("campusName"), settings.string("businessHours"),
            settings.pickupStations, settings.deliveryZones)
    }

    get("api/v1/app-version/android") {
        val offered = settings.obj("androidVersion")
        val code = offered.get("latestVersionCode").asInt
        val url = offered.get("downloadUrl")?.takeUnless { it.isJsonNull }?.asString
        RemoteAndroidVersion(code > 0 && url != null, code,
            offered.get("latestVersionName")?.takeUnless { it.isJsonNull }?.asString, url)
    }
}
