// Backend stand-in for RunRun Campus: the in-memory records and the helpers every route shares.
package stubs.backend

import com.dralalio.runruncampus.*
import java.security.MessageDigest
import java.security.SecureRandom
import java.time.Instant
import java.time.temporal.ChronoUnit
import java.util.Base64

fun now(): Instant = Instant.now().truncatedTo(ChronoUnit.MILLIS)
fun Instant.iso(): String = toString()

class Account(val id: Long, var phone: String, var displayName: String, val role: AccountRole, val createdAt: Instant) {
    var passwordHash = ""
    var privacyVersion: String? = null
    var privacyAcceptedAt: Instant? = null
    var deleted = false
    var acceptingOrders = false
    var availabilityUpdatedAt: Instant? = null
    var approvedUntil: Instant? = null
}

class Session(
    val id: Long, val token: String, val userId: Long, val clientType: String, val deviceName: String,
    val createdAt: Instant, val expiresAt: Instant,
) { var revoked = false }

class Captcha(val code: String, val expiresAt: Instant)

class Address(val id: Long, val userId: Long, val createdAt: Instant) {
    var label = ""; var address = ""; var zone = ""; var isDefault = false; var updatedAt = createdAt
}

class Coupon(val id: Long, val userId: Long, val title: String, val discountCents: Int, val minimumOrderCents: Int, val expiresAt: Instant) {
    var usedAt: Instant? = null
}

class Membership(
    val id: Long, val userId: Long, val plan: RemoteMembershipPlanType, val title: String, val totalTrips: Int,
    val priceCents: Int, val purchasedAt: Instant, val expiresAt: Instant,
) { var remainingTrips = totalTrips }

class Payment(
    val outTradeNo: String, val userId: Long, val type: RemotePaymentBusinessType, val amountCents: Int,
    val orderId: Long?, val plan: RemoteMembershipPlanType?, val expiresAt: Instant, val parameters: AppPaymentParameters,
) { var status = RemotePaymentStatus.PENDING }

class Certification(val id: Long, val courierId: Long) {
    var status = RemoteCourierCertificationStatus.PENDING
    var rejectionReason: String? = null
    var submittedAt: Instant? = null
    var reviewedAt: Instant? = null
    var reviewerName: String? = null
    var photo: Upload? = null
}

class Proof(val item: RemoteOrderProof, val upload: Upload)
class Chat(val item: RemoteOrderChat) { var read = false }

class Order(val id: Long, val orderNo: String, val customerId: Long, val createdAt: Instant) {
    var courierId: Long? = null
    var merchant = ""; var pickupCode = ""; var pickupLocation = ""; var destination = ""
    var pickupStation: String? = null; var deliveryZone = ""; var serviceType = ""
    var status = RemoteOrderStatus.PENDING_ASSIGNMENT
    var originalFeeCents = 0; var couponDiscountCents = 0; var membershipDiscountCents = 0
    var coupon: Coupon? = null; var membership: Membership? = null
    var paymentMethod = RemoteOrderPaymentMethod.WECHAT_APP
    var paymentStatus = RemoteOrderPaymentStatus.UNPAID
    var paidCents = 0
    var manualStatus = RemoteManualPaymentStatus.NOT_REQUESTED
    var payerReference: String? = null
    var paymentRequestedAt: Instant? = null; var paymentSubmittedAt: Instant? = null; var paymentReviewedAt: Instant? = null
    var reviewerName: String? = null; var reviewNote: String? = null
    var settlement = RemoteCourierSettlementStatus.NOT_APPLICABLE
    var settledAt: Instant? = null
    val proofs = LinkedHashMap<RemoteProofType, Proof>()
    var packageSizeConfirmed = true
    var proposedServiceType: String? = null
    var ratingScore: Int? = null; var ratingComment: String? = null; var ratedAt: Instant? = null
    val refunds = mutableListOf<RemoteRefund>()
    var deliveryCode = ""
    var latitude: Double? = null; var longitude: Double? = null; var locationAt: Instant? = null
    var completedAt: Instant? = null
    val unableCourierIds = mutableSetOf<Long>()
    val events = mutableListOf<RemoteOrderEvent>()
    val chats = mutableListOf<Chat>()
    val issues = mutableListOf<RemoteOrderIssue>()
    var requestFingerprint = ""

    val feeCents get() = (originalFeeCents - couponDiscountCents - membershipDiscountCents).coerceAtLeast(0)
    val active get() = status != RemoteOrderStatus.COMPLETED && status != RemoteOrderStatus.CANCELLED
    fun involves(userId: Long) = customerId == userId || courierId == userId
}

/** Everything the server knows; every route runs under one lock on this object. */
class BackendState(val settings: BackendSettings) {
    private val random = SecureRandom()
    private var sequence = 0L
    fun nextId(): Long = ++sequence

    val accounts = LinkedHashMap<Long, Account>()
    val sessions = LinkedHashMap<String, Session>()
    val failedLogins = HashMap<String, Int>()
    val captchas = HashMap<String, Captcha>()
    val addresses = LinkedHashMap<Long, Address>()
    val coupons = LinkedHashMap<Long, Coupon>()
    val memberships = mutableListOf<Membership>()
    val payments = LinkedHashMap<String, Payment>()
    val certifications = LinkedHashMap<Long, Certification>()
    val orders = LinkedHashMap<Long, Order>()
    val idempotency = HashMap<Pair<Long, String>, Long>()
    val messages = mutableListOf<Pair<Long, RemoteOrderMessage>>()
    val feedback = mutableListOf<Pair<Long, RemoteFeedback>>()
    val creditEvents = mutableListOf<Pair<Long, RemoteCreditEvent>>()

    fun token(bytes: Int = 24): String =
        Base64.getUrlEncoder().withoutPadding().encodeToString(ByteArray(bytes).also(random::nextBytes))

    fun digits(count: Int): String = (1..count).joinToString("") { random.nextInt(10).toString() }

    fun hash(password: String, salt: String = token(12)): String =
        salt + ":" + MessageDigest.getInstance("SHA-256").digest("$salt:$password".toByteArray())
            .joinToString("") { "%02x".format(it) }

    fun passwordMatches(account: Account, password: String?): Boolean =
        password != null && hash(password, account.passwordHash.substringBefore(':')) == account.passwordHash

    fun account(id: Long?): Account? = id?.let(accounts::get)

    fun byPhone(phone: String): Account? = accounts.values.firstOrNull { it.phone == phone && !it.deleted }

    fun openSession(account: Account, clientType: String, deviceName: String): Session {
        val created = now()
        val session = Session(nextId(), token(), account.id, clientType, deviceName, created,
            created.plus(settings.int("sessionValidDays").toLong(), ChronoUnit.DAYS))
        sessions[session.token] = session
        return session
    }

    /** The session named by "Authorization: Bearer <token>", or 401. */
    fun session(call: Call): Session {
        val token = call.header("Authorization")?.removePrefix("Bearer ")?.trim()
        val session = token?.let(sessions::get)
        if (session == null || session.revoked || session.expiresAt <= now() || account(session.userId)?.deleted != false) {
            throw ApiError(401, "登录已失效，请重新登录")
        }
        return session
    }

    fun user(call: Call, vararg roles: AccountRole): Account {
        val user = accounts.getValue(session(call).userId)
        if (roles.isNotEmpty() && user.role !in roles) forbidden()
        return user
    }

    fun activeMembership(userId: Long): Membership? =
        memberships.lastOrNull { it.userId == userId && it.remainingTrips > 0 && it.expiresAt > now() }

    fun courierApproved(courier: Account): Boolean =
        !settings.bool("courierCertificationRequired") || (courier.approvedUntil?.let { it > now() } ?: false)

    fun addEvent(order: Order, actor: Account) {
        order.events += RemoteOrderEvent(nextId(), order.status, actor.displayName, now().iso())
    }

    fun notify(userId: Long?, order: Order, type: RemoteOrderMessageType, title: String, content: String) {
        if (userId == null) return
        messages += userId to RemoteOrderMessage(nextId(), order.id, order.orderNo, type, title, content, false, now().iso(), null)
    }

    fun wechatParameters(prepayId: String): AppPaymentParameters {
        val wechat = settings.obj("wechat")
        val appId = wechat.get("appId").asString
        val partnerId = wechat.get("partnerId").asString
        val nonce = token(12)
        val timestamp = (System.currentTimeMillis() / 1000).toString()
        val signed = "appid=$appId&noncestr=$nonce&package=Sign=WXPay&partnerid=$partnerId&prepayid=$prepayId&timestamp=$timestamp&key=${wechat.get("signKey").asString}"
        val sign = MessageDigest.getInstance("MD5").digest(signed.toByteArray()).joinToString("") { "%02X".format(it) }
        return AppPaymentParameters(appId, partnerId, prepayId, "Sign=WXPay", nonce, timestamp, sign)
    }
}
