/*
 * Checks, under Robolectric, that a signed-in main screen binds the push account to the user id
 * and that 我的 → 退出登录 clears the binding, clears the stored session and revokes the token on the
 * server. It also checks that a tapped notification's extra JSON picks the screen. Each test signs
 * in first, then starts the main screen through launchMain, either plainly or with the Intent that
 * tapNotification returns, and asserts by waiting for visible text.
 */
package com.dralalio.runruncampus

import android.app.Application
import android.content.Intent
import android.os.Looper
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import com.alibaba.sdk.android.push.CloudPushStandIn
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import retrofit2.HttpException
import java.util.UUID

/** Jobs 9 and 11: sign-in binds push, Profile sign-out (server logout, unbind, local session), tapped notifications. */
@RunWith(RobolectricTestRunner::class)
class PushJobsTest {
    /**
     * An empty compose rule starts no activity of its own, so the tests start one through
     * launchMain, and this rule only clicks and waits.
     */
    @get:Rule val compose = createEmptyComposeRule()

    private fun tapNotification(extraMap: String): Intent {
        CloudPushStandIn.openNotification(appContext, "跑跑校园", "通知", extraMap)
        // Idling the main looper runs any activity start posted by the notification open before
        // the next line reads it.
        shadowOf(Looper.getMainLooper()).idle()
        // Gives the first activity start not yet read, or null if nothing was started.
        return shadowOf(appContext as Application).nextStartedActivity
    }

    @Test fun signInBindsPushAndProfileSignOutLogsOutUnbindsAndClears() {
        val session = signIn(AccountRole.CUSTOMER)
        launchMain {
            // Binding happens after the main screen starts, so the test polls for up to 15 seconds
            // until the bound account equals the user id as a string.
            compose.waitUntil(15_000) { CloudPushStandIn.account == session.userId.toString() }
            compose.clickText("我的", false); compose.clickText("退出登录"); compose.waitForText(LOGIN_TEXT)
        }
        assertNull(CloudPushStandIn.account)
        assertNull(SessionStore(appContext).load())
        // Calls the server with the old token. If the call succeeds, the error is null and the
        // cast below fails the test, so only a 401 passes.
        val error = runCatching { runBlocking { CampusApiClient.api.sessions("Bearer ${session.token}") } }.exceptionOrNull()
        assertEquals(401, (error as HttpException).code())
    }

    @Test fun tappedOrderNotificationOpensThatOrder() {
        val session = signIn(AccountRole.CUSTOMER)
        val order = runBlocking {
            // Creates a real order on the server so its id and orderNo exist for the notification
            // and for the expected title. A new random UUID string goes as the last argument.
            CampusApiClient.api.createOrder("Bearer ${session.token}",
                CreateOrderRequest("东门麻辣烫", "A12", "东门", "3号楼 201", "LOBBY"), UUID.randomUUID().toString())
        }
        // orderId is sent as a bare JSON number; the screen counts as opened once "订单 " plus the
        // order number shows.
        launchMain(tapNotification("""{"orderId":${order.id}}""")) { compose.waitForText("订单 ${order.orderNo}") }
    }

    @Test fun courierCertificationNotificationOpensThatPage() {
        signIn(AccountRole.COURIER)
        // A destination key, not an orderId, picks the page; "当前状态：" is the text the test waits
        // for.
        launchMain(tapNotification("""{"destination":"COURIER_CERTIFICATION"}""")) { compose.waitForText("当前状态：") }
    }
}
