/*
 * Posts customer orders through the home screen and the order form in MainActivity, then checks
 * the result against the active-orders API and the locally stored pending order. customer() must
 * run first in each test: it signs in a fresh customer, sets session, and stores a default address
 * in the zone with the parcel surcharge. The app() wrapper closes the activity before the final
 * checks. post() fills the merchant field, submits, and waits for the orders list.
 * PendingOrderStore holds a request that has not been confirmed yet; a successful post clears it,
 * and a refused one never writes it.
 */
package com.dralalio.runruncampus

import android.content.Context
import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import java.util.UUID
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubs.backend.CampusBackend

/**
 * Stored as the default address, then expected to show up already filled in on the form.
 */
private const val ADDRESS = "梅园 3 栋 201"

/** Jobs 4-5: Home and posting a pick-up order, from MainActivity against the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
class CreateOrderJobsTest {
    @get:Rule val compose = createEmptyComposeRule()
    /**
     * Set by customer(); using auth or pendingSaved before that throws.
     */
    private lateinit var session: AppSession
    private val auth get() = "Bearer ${session.token}"
    private val api get() = CampusApiClient.api

    /** A fresh customer whose default address lies in 梅园, the zone with a parcel surcharge. */
    private fun customer() {
        session = signIn(AccountRole.CUSTOMER)
        // The final true makes this the default address, which the form picks up.
        runBlocking { api.createAddress(auth, AddressRequest("宿舍", ADDRESS, "MEIYUAN", true)) }
    }

    private fun orders() = runBlocking { api.activeOrders(auth) }
    /**
     * Null when no unconfirmed order is saved for this user.
     */
    private fun pendingSaved() = PendingOrderStore(ApplicationProvider.getApplicationContext<Context>()).load(session.userId)
    private fun app(block: () -> Unit) = ActivityScenario.launch(MainActivity::class.java).use { block() }
    private fun field(label: String) = compose.onNode(hasText(label) and hasSetTextAction())

    /** Fills the merchant, posts, and waits for the orders list to show the new order. */
    private fun post(label: String, merchant: String) {
        field(label).performTextInput(merchant)
        compose.clickText("发布订单", substring = false)
        compose.waitForText("历史订单")
        compose.waitForText(merchant)
    }

    @Test fun takeoutOrderIsPostedAndTheOrdersListShowsIt() {
        customer()
        app {
            compose.clickText("外卖代取")
            compose.waitForText(ADDRESS)
            compose.waitForText("订单原价 ¥2.00")
            post("商家名称", "东门麻辣烫")
        }
        val order = orders().single()
        // 200 cents is the fee shown on the form as 2.00.
        assertEquals(listOf("LOBBY", "MEIYUAN", 200), listOf(order.serviceType, order.deliveryZone, order.originalFeeCents))
        assertNull(pendingSaved())
    }

    @Test fun parcelOfEachSizeCarriesTheZoneSurcharge() {
        customer()
        // Every package-size tier; each one is posted as its own order.
        val tiers = ServiceOption.entries.filter { it.kind == PickupKind.PACKAGE }
        app {
            tiers.forEach { tier ->
                compose.clickText("首页", substring = false)
                compose.clickText("快递代取")
                compose.clickText("${tier.label} ¥${tier.price}", substring = false)
                compose.waitForText(packageSizeExamples(tier).first())
                // The shown fee is the tier price plus 2 for the zone; a tier priced 2 shows 4.00.
                compose.waitForText("订单原价 ¥${tier.price + 2}.00")
                post("快递公司", "驿站${tier.name}")
            }
        }
        // The same rule in cents: price*100 + 200 for each tier, keyed by service type.
        assertEquals(tiers.associate { it.name to it.price * 100 + 200 }, orders().associate { it.serviceType to it.originalFeeCents })
    }

    @Test fun couponLowersTheFee() {
        customer()
        app {
            compose.clickText("外卖代取")
            compose.clickText("送到门口 ¥3", substring = false)
            compose.clickText("新人立减券")
            post("商家名称", "券后奶茶")
        }
        val order = orders().single()
        // The coupon takes the 300-cent door-delivery fee down to 200, and the order keeps the
        // coupon's title.
        assertEquals(listOf<Any?>("新人立减券", 300, 200), listOf(order.couponTitle, order.originalFeeCents, order.feeCents))
    }

    @Test fun membershipTripWhereTheServiceIsEligible() {
        customer()
        val payment = runBlocking { api.purchaseMembership(auth, PurchaseMembershipRequest(RemoteMembershipPlanType.STUDENT)) }
        // markPaid returns true when the membership payment was accepted.
        assertTrue(CampusBackend.markPaid(payment.outTradeNo!!))
        app {
            compose.waitForText("剩余 20 / 20 次")
            compose.clickText("快递代取")
            compose.waitForText("使用月卡（剩余 20 次）")
            // The membership toggle is disabled for the default size and becomes enabled once the
            // medium size is chosen.
            compose.onNode(isToggleable()).assertIsNotEnabled()
            compose.clickText("中件 ¥2", substring = false)
            compose.onNode(isToggleable()).assertIsEnabled().performClick()
            post("快递公司", "月卡驿站")
        }
        assertTrue(orders().single().membershipUsed)
        // One trip is used, so 20 becomes 19.
        assertEquals(19, runBlocking { api.membership(auth) }.active!!.remainingTrips)
    }

    @Test fun submitStaysDisabledWhileTheMerchantIsEmpty() {
        customer()
        app {
            compose.clickText("外卖代取")
            compose.waitForText(ADDRESS)
            compose.onNodeWithText("发布订单").assertIsNotEnabled()
            field("商家名称").performTextInput("填好了")
            compose.onNodeWithText("发布订单").assertIsEnabled()
        }
    }

    @Test fun resubmitAfterALostReplySendsTheSameKeyOnce() {
        customer()
        val request = CreateOrderRequest("重发小馆", "A12", PickupStationOption.EAST_GATE_TAKEOUT.label, ADDRESS,
            ServiceOption.LOBBY.name, null, false, PickupStationOption.EAST_GATE_TAKEOUT.code, "MEIYUAN")
        // Saves the request locally under a key, as if submitting had begun.
        val saved = PendingOrderStore(ApplicationProvider.getApplicationContext<Context>()).prepare(session.userId, request)
        // Sending it with the same key puts the order in the backend while the local record stays,
        // as after a lost reply.
        runBlocking { api.createOrder(auth, request, saved.requestKey) } // the backend got it; the reply was lost
        app {
            compose.clickText("发布", substring = false)
            compose.waitForText("重发小馆")
            // The form is locked while a saved request is waiting to be resubmitted.
            compose.onNode(hasText("商家名称")).assertIsNotEnabled()
            compose.clickText("重新提交", substring = false)
            compose.waitForText("历史订单")
        }
        // The resubmit reuses the saved key, so the backend still holds one order with this
        // merchant, and the local record is cleared.
        assertEquals(1, orders().count { it.merchant == "重发小馆" })
        assertNull(pendingSaved())
    }

    @Test fun listedConflictLeavesTheFormEditable() {
        customer()
        app {
            compose.clickText("快递代取")
            compose.clickText("快递满减券")
            field("快递公司").performTextInput("门槛驿站")
            compose.clickText("发布订单", substring = false)
            // The coupon's minimum amount is not met: the error shows, the form stays editable,
            // and neither a local record nor an order is created.
            compose.waitForText("订单金额未达到优惠券使用门槛")
            compose.onNodeWithText("发布订单").assertIsEnabled()
            field("快递公司").assertIsEnabled()
        }
        assertNull(pendingSaved())
        assertTrue(orders().isEmpty())
    }

    @Test fun homeShowsServiceHoursAndTheActiveOrderCardOpensIt() {
        customer()
        val order = runBlocking {
            // The empty second field and the station label given as plain text are enough for the
            // order to appear as the home screen's active-order card.
            api.createOrder(auth, CreateOrderRequest("首页卡片店", "", "东门外卖集中取餐点", ADDRESS, "LOBBY"), UUID.randomUUID().toString())
        }
        app {
            compose.waitForText("每日 08:00-23:30")
            compose.waitForText("当前未开通月卡")
            compose.clickText("首页卡片店")
            compose.waitForText("订单 ${order.orderNo}")
        }
    }

    @Test fun homeTilesAndLinksOpenTheirScreens() {
        customer()
        app {
            compose.clickText("快递代取")
            compose.waitForText(packageSelectionRule)
            compose.clickText("首页", substring = false)
            compose.clickText("查看订单")
            compose.waitForText("历史订单")
            compose.clickText("首页", substring = false)
            compose.clickText("当前未开通月卡")
            compose.waitForText("月卡套餐")
        }
    }
}
