/*
 * Runs MainActivity as a signed-in customer through the membership page and the profile pages for
 * addresses, messages, coupons, and help and feedback. Backend state the app cannot produce itself
 * is made with CampusApi calls, with CampusBackend.markPaid, or by editing the running backends'
 * state under their lock. These are a paid provider payment, accepted orders that send messages, a
 * used coupon and a feedback reply. After acting through the UI, each test checks the result on
 * the server through the API.
 */
package com.dralalio.runruncampus

import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ActivityScenario
import kotlinx.coroutines.runBlocking
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubs.backend.CampusBackend

/** Job 8 (membership pass) and job 9's profile pages: addresses, messages, coupons, help and feedback. */
@RunWith(RobolectricTestRunner::class)
class ProfilePagesJobsTest {
    @get:Rule val compose = createEmptyComposeRule()

    /**
     * runBlocking makes each API call complete before the next test step.
     */
    private fun <T> api(block: suspend CampusApi.() -> T): T = runBlocking { CampusApiClient.api.block() }
    private val AppSession.auth get() = "Bearer $token"
    /**
     * Clicks each label in turn, matching whole texts only.
     */
    private fun ComposeTestRule.open(vararg labels: String) = labels.forEach { clickText(it, substring = false) }
    /**
     * Replacement overwrites the field's whole contents, so editing an existing address does not
     * append to its old text.
     */
    private fun ComposeTestRule.type(label: String, text: String) =
        onNode(hasSetTextAction() and hasText(label)).performTextReplacement(text)
    /**
     * The last match is the dialog's button when the same label also appears on list rows;
     * waitForIdle lets the click's effects settle.
     */
    private fun ComposeTestRule.clickLast(text: String) {
        onAllNodesWithText(text, substring = false).let { it[it.fetchSemanticsNodes().size - 1] }.performClick()
        waitForIdle()
    }
    /**
     * Matches substrings, so it waits until no node contains the text at all.
     */
    private fun ComposeTestRule.waitGone(text: String) =
        waitUntil(15_000) { onAllNodesWithText(text).fetchSemanticsNodes().isEmpty() }
    /** Saves the address dialog and waits for it to close (only the dialog shows "设为默认地址"). */
    private fun ComposeTestRule.save() { open("保存"); waitGone("设为默认地址") }

    @Test
    fun membershipPlansPurchaseStaysUnpaidWithoutWechatAndAPaidPassShows() {
        val session = signIn(AccountRole.CUSTOMER)
        ActivityScenario.launch(MainActivity::class.java).use {
            compose.open("月卡")
            // All three plans are offered and no pass is active.
            listOf("轻享卡", "学生月卡", "宿舍搭子", "当前未开通月卡").forEach { compose.waitForText(it) }
            compose.clickText("学生月卡")
            compose.open("微信支付")
            // No WeChat here: the SDK reports it missing, the plan stays selected and nothing is paid.
            compose.waitForText("请先安装微信后再支付")
            compose.waitForText("开通 学生月卡")
            assertNull(api { membership(session.auth) }.active)
            compose.open("取消")
            // A purchase paid at the provider: the refreshed screen shows the active pass.
            val payment = api { purchaseMembership(session.auth, PurchaseMembershipRequest(RemoteMembershipPlanType.ROOMMATE)) }
            // A true result means a pending payment with that outTradeNo existed and is now paid,
            // which creates the membership.
            assertTrue(CampusBackend.markPaid(payment.outTradeNo!!))
            compose.open("刷新")
            // The pass shows all of the plan's trips left, since none has been used.
            compose.waitForText("剩余 30 / 30 次")
            compose.waitForText("宿舍搭子")
            compose.waitGone("当前未开通月卡")
            // With a pass in force the plans no longer open a purchase.
            compose.clickText("轻享卡")
            // No purchase button opens for another plan while the pass is active.
            assertTrue(compose.onAllNodesWithText("开通 轻享卡").fetchSemanticsNodes().isEmpty())
        }
    }

    // Robolectric issue 8460: a text field in a dialog never gets idle on windows wider than 320dp.
    @Test
    fun addressesAddEditSetDefaultAndDelete() {
        val session = signIn(AccountRole.CUSTOMER)
        ActivityScenario.launch(MainActivity::class.java).use {
            compose.open("我的", "我的地址")
            compose.waitForText("还没有收货地址")
            compose.open("新增地址")
            // An empty label and address are refused: save stays disabled.
            compose.onNode(hasText("保存") and hasClickAction()).assertIsNotEnabled()
            compose.type("标签，例如宿舍", "宿舍")
            compose.type("详细地址", "东区 3 栋 201")
            // Picks the 梅园 zone before saving, which the list then shows as the address's delivery
            // zone.
            compose.open("梅园"); compose.save()
            compose.waitForText("配送区域：梅园")
            compose.open("新增地址")
            compose.type("标签，例如宿舍", "教学楼")
            compose.type("详细地址", "一教 305")
            compose.save()
            compose.waitForText("一教 305")
            // The second edit button belongs to the second address, since the first one sorts
            // first.
            compose.onAllNodesWithText("编辑", substring = false)[1].performClick()
            compose.type("详细地址", "二教 101")
            compose.save()
            compose.waitForText("二教 101")
            compose.open("设为默认")
            // The default sorts first: the list reloads with the new default on top.
            compose.waitUntil(15_000) { compose.screenTexts().let { it.indexOf("二教 101") in 0 until it.indexOf("东区 3 栋 201") } }
            // The former default now sorts second: delete it and confirm in the dialog.
            compose.onAllNodesWithText("删除", substring = false)[1].performClick()
            compose.waitForText("确认删除“宿舍”？")
            // The dialog's confirm is the last "删除" node, after the row buttons.
            compose.clickLast("删除")
            compose.waitGone("东区 3 栋 201")
            val left = api { addresses(session.auth) }
            // Only the edited address is left, and it is now the default.
            assertEquals(listOf("教学楼" to "二教 101"), left.map { it.label to it.address })
            assertTrue(left.single().defaultAddress)
        }
    }

    @Test
    fun messagesOpenTheOrderMarkReadAndMarkAllRead() {
        val courier = signIn(AccountRole.COURIER)
        val admin = signIn(AccountRole.ADMIN)
        // The customer signs in last, and the screens below show the customer's messages.
        val customer = signIn(AccountRole.CUSTOMER)
        val photo = MultipartBody.Part.createFormData("file", "card.jpg", byteArrayOf(1, 2, 3).toRequestBody("image/jpeg".toMediaType()))
        val orders = api {
            val certification = submitCourierCertification(courier.auth, CourierCertificationRequest())
            uploadStudentCard(courier.auth, certification.id!!, photo)
            approveCourierCertification(admin.auth, certification.id!!)
            updateCourierAvailability(courier.auth, CourierAvailabilityRequest(true))
            (1..2).map { n ->
                createOrder(customer.auth, CreateOrderRequest("食堂$n", "", "东门", "西区 $n 栋", "LOBBY"), "msg-${customer.userId}-$n")
                    .also { acceptOrder(courier.auth, it.id) }
            }
        }
        ActivityScenario.launch(MainActivity::class.java).use {
            compose.open("我的", "订单消息")
            compose.waitForText("未读 2")
            orders.forEach { compose.waitForText("已接取订单 ${it.orderNo}") }
            // Tapping a message marks it read and opens its order.
            compose.clickText("已接取订单 ${orders[1].orderNo}")
            compose.waitForText("订单 ${orders[1].orderNo}", substring = false)
            val read = api { messages(customer.auth) }.associate { it.orderId to it.read }
            assertEquals(mapOf(orders[0].id to false, orders[1].id to true), read)
            compose.open("我的", "订单消息")
            compose.waitForText("未读 1")
            compose.open("全部已读")
            // Once everything is read, no text containing "未读" remains.
            compose.waitGone("未读")
            assertTrue(api { messages(customer.auth) }.all { it.read && it.readAt != null })
        }
    }

    @Test
    fun couponsShowUsableAndUsedOnes() {
        val session = signIn(AccountRole.CUSTOMER)
        val coupons = api { coupons(session.auth) }
        // A new customer starts with two coupons.
        assertEquals(2, coupons.size)
        val used = coupons.first { it.title == "新人立减券" }
        // Creating the order with the coupon's id uses it up, so the page shows one used and one
        // usable coupon.
        api { createOrder(session.auth, CreateOrderRequest("食堂", "", "东门", "宿舍", "LOBBY", couponId = used.id), "cpn-${session.userId}") }
        ActivityScenario.launch(MainActivity::class.java).use {
            compose.open("我的", "优惠券")
            // Each coupon is checked for title, amount, status and spending threshold; the used
            // one also shows when it was used.
            listOf("新人立减券", "¥1.00", "已使用", "使用于", "消费满2.00元可用", "快递满减券", "¥2.00", "可使用", "消费满5.00元可用")
                .forEach { compose.waitForText(it) }
        }
    }

    @Test
    fun helpShowsTheFaqSubmitsFeedbackAndListsStatusAndReply() {
        val session = signIn(AccountRole.CUSTOMER)
        ActivityScenario.launch(MainActivity::class.java).use {
            compose.open("我的", "帮助与反馈")
            listOf("在哪里查快递取件码？", "如何查看配送进度？", "订单出现问题怎么办？").forEach { compose.waitForText(it) }
            // A blank draft is refused: submit stays disabled.
            compose.onNode(hasText("提交反馈") and hasClickAction()).assertIsNotEnabled()
            compose.type("反馈内容", "提交订单后页面卡住")
            compose.open("提交反馈")
            compose.waitForText("待处理")
            val first = api { feedback(session.auth) }.single()
            // The first submission picked no category and is stored as FUNCTION.
            assertEquals(RemoteFeedbackType.FUNCTION to "提交订单后页面卡住", first.type to first.content)
            // The reply is written directly into backend state before the second submission
            // reloads the list.
            answerFeedback(first.id, "已修复，请更新到最新版本")
            compose.open("账号问题")
            compose.type("反馈内容", "无法修改昵称")
            compose.open("提交反馈")
            listOf("无法修改昵称", "待处理", "已解决", "回复：已修复，请更新到最新版本").forEach { compose.waitForText(it) }
            // The list is newest first: the account question, then the answered function report.
            assertEquals(listOf(RemoteFeedbackType.ACCOUNT, RemoteFeedbackType.FUNCTION), api { feedback(session.auth) }.map { it.type })
        }
    }

    /** The operator's answer to one feedback, set on the backend stand-in (nothing in the app answers feedback). */
    private fun answerFeedback(id: Long, reply: String) = CampusBackend.running.forEach { server ->
        synchronized(server.state) {
            // Rebuilds each (owner, item) pair, replacing only the item with the matching id and
            // leaving every other entry as it was.
            server.state.feedback.replaceAll { (owner, item) ->
                owner to if (item.id == id) item.copy(handlingStatus = RemoteFeedbackStatus.RESOLVED, resolution = reply) else item
            }
        }
    }
}
