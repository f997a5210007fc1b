// Backend stand-in for RunRun Campus: courier certification (apply, student card, admin review) and courier operations.
package stubs.backend

import com.dralalio.runruncampus.*
import java.time.LocalDate
import java.time.ZoneId
import java.time.temporal.ChronoUnit

private fun BackendState.api(courier: Account, cert: Certification?): RemoteCourierCertification {
    val approved = courier.approvedUntil?.let { it > now() } ?: false
    val until = courier.approvedUntil?.iso()
    return RemoteCourierCertification(
        cert?.id, courier.id, courier.displayName, courier.phone, null, null, settings.string("campusName"),
        cert?.status ?: RemoteCourierCertificationStatus.NOT_APPLIED, cert?.rejectionReason, cert?.submittedAt?.iso(),
        cert?.reviewedAt?.iso(), cert?.reviewerName, approved, until, until, cert?.photo != null,
    )
}

private fun BackendState.latestCertification(courierId: Long): Certification? =
    certifications.values.lastOrNull { it.courierId == courierId }

private fun BackendState.pendingCertification(call: Call): Certification =
    certifications[call.id()]?.takeIf { it.status == RemoteCourierCertificationStatus.PENDING }
        ?: notFound("待审核的认证申请不存在")

fun BackendState.rating(courierId: Long): RemoteCourierRating {
    val scores = orders.values.filter { it.courierId == courierId }.mapNotNull { it.ratingScore }
    return RemoteCourierRating(if (scores.isEmpty()) 0.0 else Math.round(scores.average() * 10) / 10.0, scores.size.toLong())
}

fun BackendState.operations(courier: Account): RemoteCourierOperations {
    val mine = orders.values.filter { it.courierId == courier.id }
    val done = mine.filter { it.status == RemoteOrderStatus.COMPLETED }
    val today = LocalDate.now(ZoneId.systemDefault()).atStartOfDay(ZoneId.systemDefault()).toInstant()
    val doneToday = done.filter { (it.completedAt ?: it.createdAt) >= today }
    val rating = rating(courier.id)
    return RemoteCourierOperations(
        courierApproved = courierApproved(courier),
        acceptingOrders = courier.acceptingOrders,
        availabilityUpdatedAt = courier.availabilityUpdatedAt?.iso(),
        availableOrders = availableFor(courier).size.toLong(),
        activeOrders = mine.count { it.active }.toLong(),
        maxActiveOrders = settings.int("maxActiveOrdersPerCourier"),
        todayCompletedOrders = doneToday.size.toLong(),
        totalCompletedOrders = done.size.toLong(),
        todayGrossServiceFeeCents = doneToday.sumOf { it.feeCents.toLong() },
        totalGrossServiceFeeCents = done.sumOf { it.feeCents.toLong() },
        averageRating = rating.averageScore,
        ratingCount = rating.ratingCount,
        generatedAt = now().iso(),
    )
}

fun BackendState.courierRoutes(routes: Routes) = with(routes) {
    get("api/v1/courier-certification/me") { call ->
        val courier = user(call, AccountRole.COURIER)
        api(courier, latestCertification(courier.id))
    }
    post("api/v1/courier-certification/apply") { call ->
        val courier = user(call, AccountRole.COURIER)
        val open = latestCertification(courier.id)?.takeIf { it.status == RemoteCourierCertificationStatus.PENDING }
        val cert = open ?: Certification(nextId(), courier.id).also { certifications[it.id] = it }
        cert.submittedAt = now()
        api(courier, cert)
    }
    post("api/v1/courier-certification/{id}/student-card") { call ->
        val courier = user(call, AccountRole.COURIER)
        val cert = pendingCertification(call).takeIf { it.courierId == courier.id } ?: notFound("待审核的认证申请不存在")
        val upload = call.upload()
        if (!upload.contentType.startsWith("image/")) bad("请上传学生证照片")
        cert.photo = upload
        cert.submittedAt = now()
        api(courier, cert)
    }
    get("api/v1/courier-certification/pending") { call ->
        user(call, AccountRole.ADMIN)
        certifications.values.filter { it.status == RemoteCourierCertificationStatus.PENDING }
            .sortedBy { it.submittedAt }
            .map { api(accounts.getValue(it.courierId), it) }
    }
    post("api/v1/courier-certification/{id}/approve") { call ->
        val admin = user(call, AccountRole.ADMIN)
        val cert = pendingCertification(call)
        if (cert.photo == null) bad("学生证照片未上传，不能通过审核")
        val courier = accounts.getValue(cert.courierId)
        cert.status = RemoteCourierCertificationStatus.APPROVED
        cert.reviewedAt = now()
        cert.reviewerName = admin.displayName
        courier.approvedUntil = now().plus(settings.int("certificationValidDays").toLong(), ChronoUnit.DAYS)
        api(courier, cert)
    }
    post("api/v1/courier-certification/{id}/reject") { call ->
        val admin = user(call, AccountRole.ADMIN)
        val cert = pendingCertification(call)
        val reason = call.text("reason", "请填写驳回原因")
        cert.status = RemoteCourierCertificationStatus.REJECTED
        cert.rejectionReason = reason
        cert.reviewedAt = now()
        cert.reviewerName = admin.displayName
        api(accounts.getValue(cert.courierId), cert)
    }

    get("api/v1/courier/operations/me") { call -> operations(user(call, AccountRole.COURIER)) }
    put("api/v1/courier/operations/me/availability") { call ->
        val courier = user(call, AccountRole.COURIER)
        val accepting = call.bool("acceptingOrders") ?: bad("缺少接单状态")
        if (accepting && !courierApproved(courier)) forbidden("完成并通过骑手认证后才能上线接单")
        courier.acceptingOrders = accepting
        courier.availabilityUpdatedAt = now()
        operations(courier)
    }
    get("api/v1/orders/ratings/me") { call -> rating(user(call, AccountRole.COURIER).id) }
}
