/*
 * Checks the order rows without a backend by composing LiveOrderItemContent directly in a bare
 * ComponentActivity with fixed RemoteOrder values. It also tests the pure helpers behind the rows:
 * when fulfilment may start, how the pickup code is shown, the amount due, and the chat label. The
 * row content receives all its dialog and form state as MutableState arguments. The test keeps the
 * package-size and manual-payment states as fields so it can read which dialog a click opened.
 */
package com.dralalio.runruncampus

import android.content.ComponentName
import android.content.Context
import androidx.activity.ComponentActivity
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.runtime.*
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.test.*
import androidx.compose.ui.test.junit4.createComposeRule
import com.dralalio.runruncampus.RemoteManualPaymentStatus.AWAITING_PAYMENT
import com.dralalio.runruncampus.RemoteOrderPaymentMethod.PERSONAL_QR_MANUAL
import com.dralalio.runruncampus.RemoteOrderPaymentStatus.PAID
import com.dralalio.runruncampus.RemoteOrderStatus.*
import org.junit.Assert.*
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.rules.TestRule
import androidx.test.core.app.ApplicationProvider
import org.robolectric.Shadows.shadowOf
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The rules the order rows rest on: what each role and status is offered, and what is due or shown. */
@RunWith(RobolectricTestRunner::class)
class OrderRulesTest {
    // createComposeRule's host activity, which the app's manifest doesn't declare.
    private val host = TestRule { base, _ ->
        val context = ApplicationProvider.getApplicationContext<Context>()
        // Registers ComponentActivity with Robolectric's package manager so the compose rule can
        // launch it.
        shadowOf(context.packageManager).addActivityIfNotPresent(ComponentName(context, ComponentActivity::class.java))
        base
    }
    private val compose = createComposeRule()
    /**
     * The host rule is outermost, so registration happens before the compose rule starts its
     * activity.
     */
    @get:Rule val rules: RuleChain = RuleChain.outerRule(host).around(compose)

    /**
     * The base order is accepted by a courier, has a fee of 300 and has nothing paid. The other
     * fixtures are copies that change one payment field.
     */
    private val unpaid = RemoteOrder(
        1, "RR1", "店", "A12", "东门", "5号楼", serviceType = "LOBBY", status = ACCEPTED, originalFeeCents = 300,
        discountCents = 0, feeCents = 300, paymentStatus = RemoteOrderPaymentStatus.UNPAID, paidCents = 0, couponTitle = null,
        membershipUsed = false, membershipPlanTitle = null, courierName = "骑手", pickupProofUploaded = false,
        deliveryProofUploaded = false, ratingScore = null, ratingComment = null, ratedAt = null
    )
    private val paid = unpaid.copy(paymentStatus = PAID, paidCents = 300)
    private val qr = unpaid.copy(paymentMethod = PERSONAL_QR_MANUAL)
    private val customer = AppSession("t", 1, "139", "客", AccountRole.CUSTOMER)

    /**
     * Kept as fields so the tests can read which order a row's button handed to the size-review or
     * manual-payment dialog.
     */
    private val packageSizeOrder = mutableStateOf<RemoteOrder?>(null)
    private val manualPaymentOrder = mutableStateOf<RemoteOrder?>(null)
    /**
     * A fresh state per argument, so no two row parameters share a holder.
     */
    private fun <T> s(value: T): MutableState<T> = mutableStateOf(value)

    @Composable private fun Rows(session: AppSession, orders: List<RemoteOrder>) {
        // The row needs a camera launcher and a permission launcher; their results are ignored
        // here.
        val proof = rememberLauncherForActivityResult(ActivityResultContracts.TakePicture()) {}
        val location = rememberLauncherForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) {}
        // The arguments are positional and many share a type, so they must follow the function's
        // parameter order exactly. Two swapped s(null) values would still compile.
        val rows = LiveOrderItemContent(
            orders, session, rememberCoroutineScope(), "Bearer t", LocalContext.current, s(null), s(""), proof, s(null), s(null),
            s(false), s(false), location, s(emptyMap()), mutableIntStateOf(0), s(null), manualPaymentOrder, s(null),
            packageSizeOrder, s(null), s(null), s(null), s(""), s(null), s(null), s(false), s(null), s(null), s(emptyList()),
            s(null), s(null), s(null), s(null), s(""), s(null), s(false), s(null), s(emptyList()), s(RemoteOrderIssueType.OTHER),
            s(""), s(null), s(false), s(null), s(emptyList()), s(""), s(false), s(null), s(null), s(""), s(null), s(null),
            mutableIntStateOf(5), s(""), s(null)
        )
        // LiveOrderItemContent returns a function taking the item scope and an index, called once
        // per order.
        LazyColumn { items(orders.size) { rows(this, it) } }
    }

    @Test fun eachRoleAndStatusGetsItsActionsEnabledOrNot() {
        compose.setContent {
            Column {
                // Fee 300 with 100 already paid leaves 200 due, which gives the enabled "微信支付
                // ¥2.00".
                Rows(customer, listOf(unpaid.copy(paidCents = 100)))
                // Courier rows cover an unpaid order, a paid small parcel with pickup proof, a
                // paid large parcel awaiting size confirmation, and paid and manual-QR orders
                // already picked up.
                Rows(customer.copy(role = AccountRole.COURIER), listOf(
                    unpaid, paid.copy(serviceType = "PACKAGE_SMALL", pickupProofUploaded = true),
                    paid.copy(serviceType = "PACKAGE_LARGE", packageSizeConfirmed = false), paid.copy(status = PICKED_UP),
                    qr.copy(status = PICKED_UP)
                ))
            }
        }
        // These actions must be present and enabled; the two below must be present but disabled
        // because their preconditions are not met.
        listOf("微信支付 ¥2.00", "确认取件", "确认包裹规格", "已到达，通知付款")
            .forEach { compose.onNodeWithText(it).assertIsEnabled() }
        listOf("确认取餐", "输入收货码").forEach { compose.onNodeWithText(it).assertIsNotEnabled() }
    }

    @Test fun theCustomersMainButtonDoesWhatItsLabelNames() {
        // Only this order carries a size proposal, and the other is a QR order awaiting payment,
        // so each main button has one possible meaning.
        val proposal = qr.copy(id = 2, proposedPackageServiceType = "PACKAGE_LARGE", serviceType = "PACKAGE_SMALL")
        val awaiting = qr.copy(status = PICKED_UP, manualPaymentStatus = AWAITING_PAYMENT)
        compose.setContent { Rows(customer, listOf(proposal, awaiting)) }
        compose.onNodeWithText("处理规格调整").performClick()
        // The size button fills only the package-size state and leaves the manual-payment state
        // untouched.
        assertEquals(proposal, packageSizeOrder.value)
        assertNull(manualPaymentOrder.value)
        // With nothing paid, 300 is due, shown as ¥3.00.
        compose.onNodeWithText("扫码付款 ¥3.00").performClick()
        assertEquals(awaiting, manualPaymentOrder.value)
    }

    @Test fun fulfilmentAndThePickupCodeWaitForWechatPayment() {
        assertFalse(canStartFulfillment(unpaid))
        // Only an unpaid WeChat order blocks fulfilment; a manual-QR order may start before
        // payment.
        assertTrue(canStartFulfillment(paid) && canStartFulfillment(qr))
        // The courier sees a placeholder until payment, the customer sees the code at once, and a
        // blank code yields null.
        assertEquals("付款后可见", courierPickupCodePresentation(AccountRole.COURIER, unpaid))
        assertEquals("A12", courierPickupCodePresentation(AccountRole.COURIER, paid))
        assertEquals("A12", courierPickupCodePresentation(AccountRole.CUSTOMER, unpaid))
        assertNull(courierPickupCodePresentation(AccountRole.CUSTOMER, paid.copy(pickupCode = " ")))
    }

    @Test fun theAmountDueIsTheFeeLessWhatWasPaid() {
        assertEquals(300, orderPaymentDueCents(unpaid.copy(feeCents = 400, paidCents = 100)))
        // Overpayment floors the amount at 0 instead of giving 100 − 400 = −300.
        assertEquals(0, orderPaymentDueCents(unpaid.copy(feeCents = 100, paidCents = 400)))
    }

    @Test fun chatIsOfferedWhileACourierHoldsTheOrder() {
        // There is no chat before a courier is assigned or after completion. With 0 unread the
        // label is plain; otherwise the count follows in full-width brackets.
        assertNull(orderChatActionLabel(PENDING_ASSIGNMENT, 0))
        assertEquals("聊天", orderChatActionLabel(ACCEPTED, 0))
        assertEquals("聊天（2）", orderChatActionLabel(PICKED_UP, 2))
        assertNull(orderChatActionLabel(COMPLETED, 3))
    }
}
