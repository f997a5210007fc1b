/*
 * Drives MainActivity under Robolectric as a signed-in customer on the orders screen. The helpers
 * at the top play every other party (courier, admin, payment provider) by calling CampusApi
 * directly against the first running CampusBackend. Each test first builds the backend state it
 * needs, such as created, paid, accepted or picked-up orders with uploaded proofs. It then
 * launches the activity, opens the orders tab, acts through Compose semantics, and often checks
 * the outcome again through the API.
 */
package com.dralalio.runruncampus

import android.view.View
import android.view.ViewGroup
import android.view.inspector.WindowInspector
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.core.view.children
import androidx.test.core.app.ActivityScenario
import com.amap.api.maps.MapView
import com.amap.api.maps.model.LatLng
import java.util.UUID
import kotlinx.coroutines.runBlocking
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubs.backend.CampusBackend

/** The customer's jobs on the orders screen, from MainActivity against the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
class CustomerOrderJobsTest {
    /**
     * The rule starts no activity itself, so each test can prepare backend state before launching
     * MainActivity through ActivityScenario.
     */
    @get:Rule val compose = createEmptyComposeRule()

    /**
     * The getter reads the list on every use and always takes the first running server.
     */
    private val server get() = CampusBackend.running.first()
    /**
     * runBlocking makes each suspend call finish before the next step, so backend state is
     * complete before the UI is launched.
     */
    private fun <T> call(block: suspend CampusApi.() -> T): T = runBlocking { CampusApiClient.api.block() }
    private val AppSession.auth get() = "Bearer $token"
    /**
     * Each call sends a fresh UUID as the request key, so repeated calls with the same merchant
     * create separate orders rather than being deduplicated.
     */
    private fun AppSession.order(merchant: String, service: String = "LOBBY") =
        call { createOrder(auth, CreateOrderRequest(merchant, "A12", "东门", "梅园5号楼", service), UUID.randomUUID().toString()) }
    /**
     * Pays through createOrderPayment and then marks that payment's outTradeNo paid. The returned
     * object is the order as first created, so its fields still show it unpaid.
     */
    private fun AppSession.paid(merchant: String, service: String = "LOBBY") =
        order(merchant, service).also { CampusBackend.markPaid(call { createOrderPayment(auth, it.id) }.outTradeNo!!) }
    /**
     * A one-byte body labelled image/jpeg under the form field "file", used for every photo upload
     * in these tests.
     */
    private fun photo() = MultipartBody.Part.createFormData("file", "p.jpg", byteArrayOf(1).toRequestBody("image/jpeg".toMediaType()))
    private fun proof(courier: String, order: RemoteOrder, type: RemoteProofType) = call { uploadOrderProof(courier, order.id, type, photo()) }

    /** A certified courier (apply, student card, admin approval), online, who accepts the order; returns its authorization. */
    private fun accept(order: RemoteOrder): String {
        // Each call registers a new courier under freshPhone(), so couriers from different tests
        // never share an account.
        val courier = "Bearer " + call { register(RegisterRequest(freshPhone(), "secret-123", "骑手阿强", AccountRole.COURIER)) }.token
        val id = call { submitCourierCertification(courier, CourierCertificationRequest()) }.id!!
        call { uploadStudentCard(courier, id, photo()) }
        // The certification gets its student card before an admin, signed in here just for this
        // step, approves it.
        call { approveCourierCertification("Bearer " + login(LoginRequest("13900000000", "admin-pass-2026")).token, id) }
        // Going online comes before acceptOrder in the same blocking call, so the accept runs with
        // the courier available.
        call { updateCourierAvailability(courier, CourierAvailabilityRequest(true)); acceptOrder(courier, order.id) }
        return courier
    }

    /**
     * The pickup proof is uploaded before markPickedUp, which is the order every test that needs a
     * picked-up order goes through.
     */
    private fun pickUp(courier: String, order: RemoteOrder) { proof(courier, order, RemoteProofType.PICKUP); call { markPickedUp(courier, order.id) } }

    /**
     * Exact text matching picks the tab labelled "订单" and not longer labels containing it. The
     * activity closes when the block returns.
     */
    private fun orders(block: () -> Unit) = ActivityScenario.launch(MainActivity::class.java).use { compose.clickText("订单", substring = false); block() }

    /**
     * Requiring hasSetTextAction picks the input field whose label or placeholder shows the text,
     * and not some other Text with the same words.
     */
    private fun type(label: String, text: String) = compose.onNode(hasText(label) and hasSetTextAction()).performTextInput(text)

    /**
     * Returns how many nodes show the text, so a test can assert an order is listed exactly once.
     */
    private fun shown(text: String) = compose.onAllNodesWithText(text).fetchSemanticsNodes().size

    @Test fun activeOrdersAboveTheHistoryOfFinishedOnes() {
        val session = signIn(AccountRole.CUSTOMER)
        session.order("甲奶茶")
        // One order stays active and the other is cancelled, so each of the two sections gets one
        // entry.
        call { cancelOrder(session.auth, session.order("乙快餐").id) }
        orders {
            // Waiting for the cancelled order ensures the history section has loaded before
            // positions are compared.
            compose.waitForText("乙快餐")
            val texts = compose.screenTexts()
            // The active order must sit between the "进行中" heading and the "历史订单" heading, and the
            // cancelled one after the latter.
            assertTrue(texts.indexOf("甲奶茶") in texts.indexOf("进行中")..texts.indexOf("历史订单"))
            assertTrue(texts.indexOf("乙快餐") > texts.indexOf("历史订单"))
            // Exactly one node means the active order is not repeated in the history.
            assertEquals(1, shown("甲奶茶"))
        }
    }

    @Test fun anOrderOpenedFromHomeIsShownAlone() {
        val session = signIn(AccountRole.CUSTOMER)
        session.order("旧单")
        val focused = session.order("新单")
        ActivityScenario.launch(MainActivity::class.java).use {
            // The click happens on the first screen without opening the orders tab, so the order
            // is opened from home.
            compose.clickText("新单")
            compose.waitForText("订单 ${focused.orderNo}")
            // The detail view shows only the focused order; going back returns to the full list,
            // where the other order reappears.
            assertEquals(0, shown("旧单"))
            compose.clickText("返回", substring = false)
            compose.waitForText("旧单")
        }
    }

    @Test fun cancelBeforeAssignment() {
        val session = signIn(AccountRole.CUSTOMER)
        val order = session.order("可取消")
        orders {
            compose.clickText("取消订单")
            // Cancelling goes through a confirmation button; the server status is checked
            // afterwards, not just the label.
            compose.clickText("确认取消", substring = false)
            compose.waitForText("已取消")
        }
        assertEquals(RemoteOrderStatus.CANCELLED, call { order(session.auth, order.id) }.status)
    }

    @Test fun wechatPaymentWithoutWeChatInstalledStaysUnpaid() {
        val session = signIn(AccountRole.CUSTOMER)
        val order = session.order("微信单")
        orders {
            compose.waitForText("暂无订单") // loaded: a finishing load would clear the message
            // The label carries the amount due for a LOBBY order, ¥2.00.
            compose.clickText("微信支付 ¥2.00")
            compose.waitForText("请先安装微信后再支付")
            // The error shows while the row still reads unpaid, and the server agrees below.
            compose.waitForText("微信支付 · 未支付")
        }
        assertEquals(RemoteOrderPaymentStatus.UNPAID, call { order(session.auth, order.id) }.paymentStatus)
    }

    @Test fun manualQrPaymentSubmitsThePayerReference() {
        val session = signIn(AccountRole.CUSTOMER)
        val settings = server.settings.root
        // The previous value is kept so the shared backend settings can be put back.
        val method = settings.get("orderPaymentMethod")
        settings.addProperty("orderPaymentMethod", "PERSONAL_QR_MANUAL")
        // The finally block restores the method even if creation fails, so only this order is made
        // under the manual QR method.
        val order = try { session.order("扫码单") } finally { settings.add("orderPaymentMethod", method) }
        val courier = accept(order)
        pickUp(courier, order)
        // The courier, after pickup, asks for the manual payment, which offers the customer the QR
        // button below.
        call { requestManualPayment(courier, order.id) }
        orders {
            compose.clickText("扫码付款 ¥2.00")
            type("付款微信昵称或手机号后四位", "小明 8888")
            compose.clickText("我已付款")
            // Submitting the reference does not mark the order paid; it waits for review ("待核对").
            compose.waitForText("扫码付款 · 未支付 · 待核对")
        }
        // The server stores the reference exactly as typed.
        assertEquals("小明 8888", call { manualPaymentStatus(session.auth, order.id) }.payerReference)
    }

    @Test fun trackingShowsTheEventsAndTheCourierOnTheMap() {
        val session = signIn(AccountRole.CUSTOMER)
        val order = session.paid("追踪单")
        val courier = accept(order)
        // Reports the courier at 30.5, 114.3, the position the map marker is checked against.
        call { updateCourierLocation(courier, order.id, LocationUpdateRequest(30.5, 114.3)) }
        orders {
            compose.clickText("查看进度")
            // Each event line shows the event and then the actor's display name.
            compose.waitForText("等待接单 · 测试CUSTOMER")
            compose.waitForText("骑手已接单 · 骑手阿强")
            compose.clickText("查看骑手地图")
            // The map opens only after this consent button is pressed.
            compose.clickText("同意并继续")
            // The map loads asynchronously, so the test polls up to 15 seconds for a marker
            // instead of asserting at once.
            compose.waitUntil(15_000) { mapView()?.map?.markers?.isNotEmpty() == true }
            // Exactly one marker, placed at the reported courier position.
            assertEquals(LatLng(30.5, 114.3), mapView()!!.map.markers.single().position)
        }
    }

    /**
     * Depth-first search of a view tree that returns the first MapView found, or null.
     */
    private fun View.find(): MapView? = this as? MapView ?: (this as? ViewGroup)?.children?.firstNotNullOfOrNull { it.find() }
    /**
     * Searches every window the app has open, including dialog windows, and not only the
     * activity's content view.
     */
    private fun mapView() = WindowInspector.getGlobalWindowViews().firstNotNullOfOrNull { it.find() }

    @Test fun chatShowsTheUnreadCountAndSends() {
        val session = signIn(AccountRole.CUSTOMER)
        val order = session.order("聊天单")
        val courier = accept(order)
        // One courier message makes the customer's chat button read "聊天（1）".
        call { sendOrderChat(courier, order.id, OrderChatRequest("我到楼下了")) }
        orders {
            compose.clickText("聊天（1）")
            compose.waitForText("骑手阿强：我到楼下了")
            type("发送文字消息", "好的")
            compose.clickText("发送", substring = false)
            // The customer's own messages are prefixed with "我：".
            compose.waitForText("我：好的")
            compose.clickText("关闭", substring = false)
            // After reading and closing, the label drops its count and matches "聊天" exactly.
            compose.waitForText("聊天", substring = false)
        }
        // The courier now has one unread message: the customer's reply.
        assertEquals(1L, call { orderChatUnread(courier) }.total)
    }

    @Test fun reportAnIssue() {
        signIn(AccountRole.CUSTOMER).order("异常单")
        orders {
            compose.clickText("异常反馈")
            type("异常说明", "少了一杯")
            compose.clickText("升级工单")
            // An issue with no other type chosen is listed as "其他", pending, followed by its text.
            compose.waitForText("其他 · 待处理：少了一杯")
        }
    }

    @Test fun theDeliveryCodeOncePickedUp() {
        val session = signIn(AccountRole.CUSTOMER)
        val order = session.paid("取件单")
        pickUp(accept(order), order)
        orders {
            compose.clickText("查看收货码")
            // The expected code is read straight from the server's order state and must match the
            // whole text.
            compose.waitForText(server.state.orders.getValue(order.id).deliveryCode, substring = false)
        }
    }

    @Test fun approveOneSizeChangeAndRejectAnother() {
        val session = signIn(AccountRole.CUSTOMER)
        // The destructuring follows list order: the first paid order is the one to reject, the
        // second the one to approve.
        val (rejected, approved) = listOf("拒绝单", "同意单").map { merchant ->
            session.paid(merchant, "PACKAGE_SMALL").also { order ->
                val courier = accept(order)
                proof(courier, order, RemoteProofType.SIZE_REVIEW)
                // After the size-review photo, the courier proposes PACKAGE_LARGE for each
                // small-parcel order.
                call { confirmPackageSize(courier, order.id, ConfirmPackageSizeRequest("PACKAGE_LARGE")) }
            }
        }
        orders {
            compose.clickText("处理规格调整")
            compose.clickText("同意调整")
            // Approving raises the amount due to the larger size's price, ¥3.00.
            compose.waitForText("微信支付 ¥3.00")
            compose.clickText("处理规格调整")
            compose.clickText("拒绝并取消订单")
            compose.waitForText("已取消")
        }
        // Both outcomes are checked on the server: the approved order changed service type, and
        // the rejected one was cancelled.
        assertEquals("PACKAGE_LARGE", call { order(session.auth, approved.id) }.serviceType)
        assertEquals(RemoteOrderStatus.CANCELLED, call { order(session.auth, rejected.id) }.status)
    }

    @Test fun rateTheCourierOnceCompleted() {
        val session = signIn(AccountRole.CUSTOMER)
        val order = session.paid("评价单")
        val courier = accept(order)
        pickUp(courier, order)
        proof(courier, order, RemoteProofType.DELIVERY)
        val code = call { deliveryCode(session.auth, order.id) }.deliveryCode
        // The courier completes the order with the code the customer's API returns, after
        // uploading the delivery proof.
        call { completeOrder(courier, order.id, CompleteOrderRequest(code)) }
        orders {
            compose.clickText("评价骑手")
            // Index 3 is the fourth star, so the saved rating shows four stars.
            compose.onAllNodesWithText("★", substring = false)[3].performClick()
            type("评价内容（选填）", "准时送达")
            compose.clickText("提交评价")
            compose.waitForText("★★★★ 准时送达")
        }
    }
}
