/*
 * Runs the courier's order jobs end to end: each test builds its order and certified courier
 * through the API, opens MainActivity on the orders tab, and acts on one order card. job() sets up
 * the order, onOrders() launches the app, clickOnCard() finds the button on that order's card, and
 * the test then polls the backend state until the change lands. The backend state is read under
 * its own monitor. Camera results are faked by writing bytes to the FileProvider file the app
 * asked for. Because that provider caches its roots statically, they are cleared before each shot.
 */
package com.dralalio.runruncampus

import android.Manifest
import android.app.Activity
import android.app.Application
import android.content.Intent
import android.location.Location
import android.location.LocationManager
import android.net.Uri
import android.provider.MediaStore
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTextInput
import androidx.core.content.FileProvider
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import java.io.File
import java.util.UUID
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.runBlocking
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import stubs.backend.BackendState
import stubs.backend.CampusBackend

/** FileProvider caches its roots (cacheDir) statically: the sandbox outlives a test, its cacheDir does not. */
internal fun forgetFileProviderRoots() = FileProvider::class.java.getDeclaredField("sCache").run { isAccessible = true; (get(null) as MutableMap<*, *>).clear() }

/**
 * The courier's order jobs, each through LiveOrdersScreen from MainActivity; set-up goes through the API.
 * 320dp wide: a text field in a dialog never idles at wider widths (robolectric/robolectric#8460).
 */
@RunWith(RobolectricTestRunner::class)
class CourierOrderJobsTest {
    /**
     * An empty rule launches no activity; onOrders starts MainActivity with ActivityScenario, and
     * the rule drives whatever it shows.
     */
    @get:Rule val compose = createEmptyComposeRule()
    /**
     * A getter, so each use reads CampusApiClient.api as it stands at that moment rather than
     * keeping the client from construction time.
     */
    private val api get() = CampusApiClient.api

    /**
     * customer is already the full Authorization header, while courier is a session, so courier
     * calls wrap it with bearer(); merchant is the text used to find this order's card.
     */
    private class Job(val customer: String, val courier: AppSession, val id: Long, val merchant: String)

    private fun bearer(session: AppSession) = "Bearer ${session.token}"
    /**
     * A one-field multipart upload named "file" with a JPEG content type, 3 bytes by default,
     * enough for proof and student-card endpoints.
     */
    private fun part(bytes: ByteArray = byteArrayOf(1, 2, 3)) =
        MultipartBody.Part.createFormData("file", "p.jpg", bytes.toRequestBody("image/jpeg".toMediaType()))
    /**
     * Reads from the first running backend while holding the monitor of its state object, so a
     * read never sees a half-applied request handled under the same lock.
     */
    private fun <T> backend(read: BackendState.() -> T): T = CampusBackend.running.first().state.let { synchronized(it) { it.read() } }
    /**
     * getValue throws if the order id is not in the backend, so a wrong id fails loudly instead of
     * yielding null.
     */
    private fun stored(job: Job) = backend { orders.getValue(job.id) }

    /** A customer's order (paid unless manual) and a certified, online courier, signed in last, who accepts it unless told not to. */
    private fun job(service: String = "LOBBY", accept: Boolean = true, manual: Boolean = false): Job = runBlocking {
        val customer = bearer(signIn(AccountRole.CUSTOMER))
        // The fresh-phone suffix makes the merchant name unique, so clickOnCard lands on this
        // order's card even when other orders are listed.
        val merchant = "商家" + freshPhone()
        val settings = CampusBackend.running.first().settings.root
        // The current payment-method setting is saved so that switching to manual affects only
        // this one createOrder call.
        val method = settings.get("orderPaymentMethod")
        if (manual) settings.addProperty("orderPaymentMethod", "PERSONAL_QR_MANUAL")
        val order = try {
            // A random request key makes each call a new order rather than a replay of an earlier
            // request.
            api.createOrder(customer, CreateOrderRequest(merchant, "A-12", "东门", "梅园 3 栋", service), UUID.randomUUID().toString())
        } finally { settings.add("orderPaymentMethod", method) }
        // Manual-payment orders stay unpaid; all others are marked paid through the trade number
        // from their payment, before any courier sees them.
        if (!manual) CampusBackend.markPaid(api.createOrderPayment(customer, order.id).outTradeNo!!)
        val courier = signIn(AccountRole.COURIER)
        // The courier must be submitted, carry a student-card photo, be approved by an admin and
        // then go online, in that order, before acceptOrder can succeed.
        val certificationId = api.submitCourierCertification(bearer(courier), CourierCertificationRequest()).id!!
        api.uploadStudentCard(bearer(courier), certificationId, part())
        val admin = api.login(LoginRequest("13900000000", "admin-pass-2026")).toSession()
        api.approveCourierCertification(bearer(admin), certificationId)
        api.updateCourierAvailability(bearer(courier), CourierAvailabilityRequest(true))
        // With accept = false the order stays open, which is the state acceptsAnAvailableOrder
        // needs for its button.
        if (accept) api.acceptOrder(bearer(courier), order.id)
        Job(customer, courier, order.id, merchant)
    }

    /**
     * Switches to the orders tab by exact label and waits for the courier's heading, so the block
     * starts on a loaded list; use closes the activity afterwards.
     */
    private fun onOrders(block: ActivityScenario<MainActivity>.() -> Unit) =
        ActivityScenario.launch(MainActivity::class.java).use { compose.clickText("订单", substring = false); compose.waitForText("我的配送"); it.block() }

    /** Clicks [label] below the job's merchant line, lifting that card to the top each round (待接订单 may load later, push it down). */
    private fun ComposeTestRule.clickOnCard(job: Job, label: String) {
        waitForText(job.merchant)
        // Takes the first scrollable node on screen as the orders list.
        val list = onAllNodes(hasScrollToIndexAction())[0]
        // Returns null while the merchant line is not composed, for example when it is scrolled
        // out of the lazy list.
        fun top() = onAllNodesWithText(job.merchant).fetchSemanticsNodes().firstOrNull()?.positionInRoot?.y
        // Chooses the nearest [label] strictly below the merchant line. With the merchant at y=400
        // and labels at 300, 520 and 900, it picks 520. With no merchant line, top is MAX_VALUE
        // and nothing qualifies.
        fun target() = onAllNodesWithText(label, substring = false).let { nodes ->
            val top = top() ?: Float.MAX_VALUE
            nodes.fetchSemanticsNodes().withIndex().filter { it.value.positionInRoot.y > top }.minByOrNull { it.value.positionInRoot.y }?.let { nodes[it.index] }
        }
        // Each round retries the scroll, because the card can shift as other sections load; the
        // wait fails after 15 s without a target.
        waitUntil(15_000) {
            // Throws while the list does not yet hold the merchant; runCatching keeps the polling
            // alive.
            runCatching { list.performScrollToNode(hasText(job.merchant)) }
            // Scrolls by the gap between the merchant line and the list's top, so the card sits at
            // the top with its buttons in view. Example: merchant at 700 and list top at 100 gives
            // a scroll of 600.
            top()?.let { y -> list.performSemanticsAction(SemanticsActions.ScrollBy) { it(0f, y - list.fetchSemanticsNode().positionInRoot.y) } }
            target() != null
        }
        // Queried again after the wait, because the last scroll may have moved the nodes found in
        // the loop.
        target()!!.performClick()
        waitForIdle()
    }

    /**
     * Matches the editable node that shows [label] and appends [text] to whatever it holds.
     */
    private fun ComposeTestRule.type(label: String, text: String) = onNode(hasText(label) and hasSetTextAction()).performTextInput(text)

    /**
     * Polls through the compose rule, so the UI and its coroutines keep advancing while the
     * backend condition is checked.
     */
    private fun awaitBackend(condition: () -> Boolean) = compose.waitUntil(15_000) { condition() }

    /** Answers the camera the proof button started: the photo is written where the FileProvider Uri points. */
    private fun ActivityScenario<MainActivity>.photo(job: Job, label: String, bytes: ByteArray) {
        // Cleared before the click that makes the Uri, so the provider rebuilds its roots from
        // this test's cacheDir.
        forgetFileProviderRoots()
        compose.clickOnCard(job, label)
        onActivity { activity ->
            val shadow = shadowOf(activity)
            // Drains the started-for-result queue until the capture intent appears; first() throws
            // if the queue empties without one.
            val shot = generateSequence { shadow.nextStartedActivityForResult }.first { it.intent.action == MediaStore.ACTION_IMAGE_CAPTURE }
            // file_paths.xml maps "cache" to cacheDir (ParcelFileDescriptor.close needs java.io opened under Robolectric).
            val uri = shot.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT, Uri::class.java)!!
            // Turns the Uri path into the matching file under cacheDir and writes the photo bytes
            // there.
            File(activity.cacheDir, uri.path!!.removePrefix("/cache/")).writeBytes(bytes)
            // The result Intent is empty, because the app reads the photo from the file it named,
            // not from the result data.
            shadow.receiveResult(shot.intent, Activity.RESULT_OK, Intent())
        }
        // Lets the upload started by the result begin before the caller moves on.
        compose.waitForIdle()
    }

    @Test fun acceptsAnAvailableOrder() {
        val job = job(accept = false)
        // Waits for the backend to record this courier first, then for the card to show the
        // accepted status.
        onOrders { compose.clickOnCard(job, "接单"); awaitBackend { stored(job).courierId == job.courier.userId }; compose.waitForText("骑手已接单") }
        assertEquals(RemoteOrderStatus.ACCEPTED, stored(job).status)
    }

    @Test fun takesAndUploadsTheProofPhotosInTheirOrder() {
        val job = job("PACKAGE_SMALL")
        // Gives each shot its own bytes, where byte j of shot i is j*(i+3) truncated (for example,
        // shot 0 byte 5 is 15), so swapped uploads fail the byte check.
        val shots = listOf("拍摄规格核验照片", "拍摄取件凭证", "拍摄送达凭证").mapIndexed { i, label -> label to ByteArray(64) { (it * (i + 3)).toByte() } }
        onOrders {
            photo(job, shots[0].first, shots[0].second)
            photo(job, shots[1].first, shots[1].second)
            // Both pre-pickup proofs must be stored before the API confirms the size and marks
            // pickup; the delivery shot needs that later state.
            awaitBackend { stored(job).proofs.size == 2 }
            runBlocking { api.confirmPackageSize(bearer(job.courier), job.id, ConfirmPackageSizeRequest("PACKAGE_SMALL")); api.markPickedUp(bearer(job.courier), job.id) }
            // Leaving and re-entering the orders tab makes the list load again, so it reflects the
            // pickup done through the API.
            compose.clickText("工作台"); compose.clickText("订单", substring = false)
            photo(job, shots[2].first, shots[2].second)
            awaitBackend { stored(job).proofs.size == 3 }
        }
        val proofs = stored(job).proofs
        // Expects the proofs map to iterate in upload order: size review, then pickup, then
        // delivery.
        assertEquals(listOf(RemoteProofType.SIZE_REVIEW, RemoteProofType.PICKUP, RemoteProofType.DELIVERY), proofs.keys.toList())
        // Pairs each stored proof with its shot in that order and checks both its bytes and its
        // JPEG content type.
        proofs.values.zip(shots).forEach { (proof, shot) -> assertArrayEquals(shot.second, proof.upload.bytes); assertEquals("image/jpeg", proof.upload.contentType) }
    }

    @Test fun proposesALargerPackageSize() {
        val job = job("PACKAGE_SMALL")
        // A size-review proof is stored through the API first, so the card offers the size
        // confirmation rather than the shot.
        runBlocking { api.uploadOrderProof(bearer(job.courier), job.id, RemoteProofType.SIZE_REVIEW, part()) }
        onOrders {
            compose.clickOnCard(job, "确认包裹规格")
            compose.clickText("中件 · ¥2"); compose.clickText("提交调整")
            awaitBackend { stored(job).proposedServiceType == "PACKAGE_MEDIUM" }
            compose.waitForText("小件 → 中件")
        }
    }

    @Test fun marksTheOrderPickedUp() {
        val job = job()
        // With the pickup proof already stored, the card offers the pickup confirmation directly.
        runBlocking { api.uploadOrderProof(bearer(job.courier), job.id, RemoteProofType.PICKUP, part()) }
        onOrders { compose.clickOnCard(job, "确认取餐"); awaitBackend { stored(job).status == RemoteOrderStatus.PICKED_UP }; compose.waitForText("配送中") }
    }

    @Test fun asksForTheManualPayment() {
        val job = job(manual = true)
        // Brings the manual-payment order to picked-up, the state in which the card offers the
        // arrival and payment request.
        runBlocking { api.uploadOrderProof(bearer(job.courier), job.id, RemoteProofType.PICKUP, part()); api.markPickedUp(bearer(job.courier), job.id) }
        onOrders {
            compose.clickOnCard(job, "已到达，通知付款")
            awaitBackend { stored(job).manualStatus == RemoteManualPaymentStatus.AWAITING_PAYMENT }
            compose.waitForText("扫码付款 · 未支付 · 待付款")
        }
    }

    @Test fun sharesTheLocationWhileDelivering() {
        val job = job()
        val application = ApplicationProvider.getApplicationContext<Application>()
        // Both permissions are granted up front, so the only prompt left is the app's own consent
        // dialog.
        shadowOf(application).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        val locations = shadowOf(application.getSystemService(LocationManager::class.java))
        onOrders {
            compose.clickOnCard(job, "开始位置共享")
            compose.clickText("同意并继续")
            compose.waitForText("停止位置共享")
            // Each round injects a fresh GPS fix stamped with the current time and then advances
            // the looper one second, until the backend stores a latitude or 20 s pass.
            compose.waitUntil(20_000) {
                locations.simulateLocation(Location(LocationManager.GPS_PROVIDER).apply {
                    latitude = 31.2304; longitude = 121.4737; accuracy = 5f; time = System.currentTimeMillis()
                })
                ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS) // the client's delayed work runs on Robolectric's clock
                stored(job).latitude != null
            }
        }
        // Read back as the customer, so the check covers what the customer is allowed to see, not
        // only what was stored.
        val location = runBlocking { api.courierLocation(job.customer, job.id) }
        assertEquals(true, location.available)
        // A tolerance of 0.05 around 31.23 accepts the injected 31.2304.
        assertEquals(31.23, location.latitude!!, 0.05)
    }

    @Test fun completesWithTheCustomersDeliveryCode() {
        val job = job()
        // Brings the order through pickup and delivery proof through the API, then fetches the
        // code that only the customer's call returns.
        val code = runBlocking {
            val courier = bearer(job.courier)
            api.uploadOrderProof(courier, job.id, RemoteProofType.PICKUP, part())
            api.markPickedUp(courier, job.id)
            api.uploadOrderProof(courier, job.id, RemoteProofType.DELIVERY, part())
            api.deliveryCode(job.customer, job.id).deliveryCode
        }
        onOrders {
            compose.clickOnCard(job, "输入收货码")
            compose.type("6 位收货码", code)
            compose.clickText("确认送达")
            // The order only completes if the typed code matches; the label then shows on the
            // card.
            awaitBackend { stored(job).status == RemoteOrderStatus.COMPLETED }
            compose.waitForText("已送达")
        }
    }

    @Test fun reportsThatTheOrderCannotBeFulfilled() {
        val job = job()
        onOrders {
            compose.clickOnCard(job, "无法履约")
            compose.type("无法履约原因", "电动车故障")
            compose.clickText("提交", substring = false)
            awaitBackend { stored(job).status == RemoteOrderStatus.PENDING_REASSIGNMENT }
        }
        // Reporting the order as unfulfillable also releases the courier: the order goes back for
        // reassignment with no courier.
        assertEquals(null, stored(job).courierId)
    }

    @Test fun chatsWithTheCustomer() {
        val job = job()
        // One customer message beforehand gives the chat button its unread count of 1, which is
        // the label clicked below.
        runBlocking { api.sendOrderChat(job.customer, job.id, OrderChatRequest("放门口就行")) }
        onOrders {
            compose.clickOnCard(job, "聊天（1）")
            compose.waitForText("放门口就行")
            compose.type("发送文字消息", "好的，马上到")
            compose.clickText("发送", substring = false)
            // Checks both the sender and the content, so the customer's earlier message cannot
            // satisfy the condition.
            awaitBackend { stored(job).chats.any { it.item.senderId == job.courier.userId && it.item.content == "好的，马上到" } }
            compose.waitForText("我：好的，马上到")
        }
    }

    @Test fun reportsAnIssue() {
        val job = job()
        onOrders {
            compose.clickOnCard(job, "异常反馈")
            compose.clickText("联系不上")
            compose.type("异常说明", "电话无人接听")
            compose.clickText("升级工单")
            // The issue must carry both the chosen type and the typed description.
            awaitBackend { stored(job).issues.any { it.type == RemoteOrderIssueType.CANNOT_CONTACT && it.description == "电话无人接听" } }
            compose.waitForText("联系不上 · 待处理：电话无人接听")
        }
    }
}
