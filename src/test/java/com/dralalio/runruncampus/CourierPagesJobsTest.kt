/*
 * Drives the courier workbench, courier certification, admin review and two older screens through
 * MainActivity, with setup and checks done directly against the API and the backend state. Camera
 * answers come from shoot(), which either writes the bytes to the file behind the app's
 * FileProvider Uri or cancels the capture. onCard() finds a button on one named applicant's card
 * by screen position, and await() polls backend state through the compose rule so the UI keeps
 * running. Each certification test creates its own accounts with fresh phone numbers, so their
 * backend records can be told apart.
 */
package com.dralalio.runruncampus

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.provider.MediaStore
import java.io.File
import androidx.activity.compose.setContent
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ActivityScenario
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
import stubs.backend.BackendState

/** Jobs 7 (courier workbench), 9 (courier certification), 10 (admin review) and 12 (legacy screens), from MainActivity. */
@RunWith(RobolectricTestRunner::class)
class CourierPagesJobsTest {
    /**
     * No activity is launched by the rule; each test opens MainActivity with ActivityScenario.
     */
    @get:Rule val compose = createEmptyComposeRule()

    /**
     * Runs one suspend API call synchronously on the current client and returns its result.
     */
    private fun <T> api(block: suspend CampusApi.() -> T): T = runBlocking { CampusApiClient.api.block() }
    private val AppSession.auth get() = "Bearer $token"
    /**
     * Reads backendServer's state while holding that object's monitor.
     */
    private fun <T> backend(read: BackendState.() -> T): T = backendServer.state.let { synchronized(it) { it.read() } }
    /**
     * Returns every application by this courier, so a test can check that there are none or
     * exactly one.
     */
    private fun certificationsOf(courier: AppSession) = backend { certifications.values.filter { it.courierId == courier.userId } }
    private fun await(condition: () -> Boolean) = compose.waitUntil(15_000) { condition() }
    /**
     * Logs the admin in afresh on each call and returns that session.
     */
    private fun admin() = api { login(LoginRequest("13900000000", "admin-pass-2026")) }.toSession()

    /**
     * Registers a new courier with a unique phone and the given name; the app's own signed-in
     * session is left unchanged.
     */
    private fun courier(name: String) = api { register(RegisterRequest(freshPhone(), "secret-123", name, AccountRole.COURIER)) }.toSession()

    /** A courier's pending application, with a student-card photo unless told not to. */
    private fun apply(courier: AppSession, photo: Boolean = true): Long = api {
        // Submits an application with an empty request body, then adds a 1-byte JPEG only when
        // photo is true, and returns the application id.
        val id = submitCourierCertification(courier.auth, CourierCertificationRequest()).id!!
        if (photo) uploadStudentCard(courier.auth, id, MultipartBody.Part.createFormData("file", "c.jpg", byteArrayOf(7).toRequestBody("image/jpeg".toMediaType())))
        id
    }

    /** Answers the camera the screen started: writes the photo where the FileProvider Uri points, or cancels. */
    private fun ActivityScenario<MainActivity>.shoot(bytes: ByteArray?) {
        onActivity { activity ->
            val shadow = shadowOf(activity)
            val shot = generateSequence { shadow.nextStartedActivityForResult }.first { it.intent.action == MediaStore.ACTION_IMAGE_CAPTURE }
            // The provider serves the cache dir under "cache/" (res/xml/file_paths.xml).
            val uri = shot.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT, Uri::class.java)!!
            // A null byte array writes nothing and cancels the capture; otherwise the file under
            // "/cache/" gets the photo and the result is OK.
            bytes?.let { File(activity.cacheDir, uri.path!!.substringAfter("/cache/")).writeBytes(it) }
            shadow.receiveResult(shot.intent, if (bytes == null) Activity.RESULT_CANCELED else Activity.RESULT_OK, Intent())
        }
        compose.waitForIdle()
    }

    /** The nearest [label] button below the line that shows [name]: that applicant's card. */
    private fun onCard(name: String, label: String): SemanticsNodeInteraction {
        compose.waitForText(name)
        // Uses the first node showing [name] as the top edge of that applicant's card.
        val top = compose.onAllNodesWithText(name).fetchSemanticsNodes().first().positionInRoot.y
        val nodes = compose.onAllNodesWithText(label, substring = false)
        // minBy throws if no [label] lies below that line.
        return nodes[nodes.fetchSemanticsNodes().withIndex().filter { it.value.positionInRoot.y > top }.minBy { it.value.positionInRoot.y }.index]
    }

    @Test
    fun certificationAppliesWithTheStudentCardPhotoAndARetakeReplacesIt() {
        val courier = signIn(AccountRole.COURIER)
        // Cleared before the first capture, so the provider resolves this test's cacheDir.
        forgetFileProviderRoots()
        val first = ByteArray(48) { it.toByte() }
        val second = ByteArray(32) { (it * 3).toByte() }
        ActivityScenario.launch(MainActivity::class.java).use { app ->
            compose.openProfile("骑手认证")
            compose.waitForText("当前状态：未申请")
            compose.clickText("拍摄并提交学生证")
            // A cancelled capture must create no application, as the count of zero below checks.
            app.shoot(null)
            compose.waitForText("未拍摄学生证照片")
            assertEquals(0, certificationsOf(courier).size)
            compose.clickText("拍摄并提交学生证")
            // The screen turns while the camera is open: the photo still reaches the application.
            app.recreate()
            // The shot is answered on the recreated activity, and the upload still goes through.
            app.shoot(first)
            compose.waitForText("学生证照片已提交，请等待审核。")
            compose.waitForText("学生证照片：已上传")
            // The pending application is reused: a retake replaces its photo.
            compose.clickText("重新拍摄学生证")
            app.shoot(second)
            // Waits until the single application's photo equals the second shot, which shows the
            // retake replaced the first photo in place.
            await { certificationsOf(courier).single().photo?.bytes?.contentEquals(second) == true }
        }
        val application = certificationsOf(courier).single()
        assertEquals(RemoteCourierCertificationStatus.PENDING, application.status)
        assertEquals("image/jpeg", application.photo!!.contentType)
        assertArrayEquals(second, application.photo!!.bytes)
    }

    @Test
    fun workbenchShowsTheMetricsSwitchesAcceptingOrdersAndLinksToOrders() {
        val courier = signIn(AccountRole.COURIER)
        // Reads the courier's acceptingOrders flag straight from the backend.
        fun accepting() = backend { accounts.getValue(courier.userId).acceptingOrders }
        ActivityScenario.launch(MainActivity::class.java).use {
            compose.waitForText("骑手工作台")
            compose.waitForText("完成并通过骑手认证后才能上线接单")
            listOf("进行中 / 上限", "0/10", "今日完成", "累计订单服务费", "¥0.00", "暂无评价").forEach { compose.waitForText(it) }
            // Going online stays disabled until the courier is certified.
            compose.onAllNodesWithText("上线接单", substring = false)[0].assertIsNotEnabled()
            // Approved through the API behind the screen's back; refreshing picks up the new
            // status.
            api { approveCourierCertification(admin().auth, apply(courier)) }
            compose.clickText("刷新", substring = false)
            compose.waitForText("离线期间不能接取新订单")
            compose.clickText("上线接单", substring = false)
            await { accepting() }
            compose.waitForText("接单中")
            compose.clickText("收工", substring = false)
            await { !accepting() }
            compose.waitForText("已收工")
            compose.clickText("查看我的订单")
            compose.waitForText("我的配送")
        }
    }

    // Robolectric issue 8460: the reason field in the dialog never gets idle on windows wider than 320dp.
    @Test
    fun adminApprovesOnlyWithThePhotoRejectsWithAReasonAndSignsOut() {
        // The admin account's consent is set up first, so the stored session isn't asked again.
        TestBackend.ensure(); CampusApiClient.initialize()
        // The admin's policy consent is stored through the API before signing in, so the launched
        // app skips the consent prompt.
        api { acceptPrivacyPolicy(admin().auth, PrivacyConsentRequest(CURRENT_PRIVACY_POLICY_VERSION)) }
        signIn(AccountRole.ADMIN)
        val withPhoto = courier("骑手甲" + freshPhone())
        val withoutPhoto = courier("骑手乙" + freshPhone())
        val approved = apply(withPhoto)
        val rejected = apply(withoutPhoto, photo = false)
        ActivityScenario.launch(MainActivity::class.java).use {
            compose.waitForText(withPhoto.displayName)
            // An application without a student-card photo cannot be approved.
            onCard(withoutPhoto.displayName, "通过").assertIsNotEnabled()
            onCard(withPhoto.displayName, "通过").performClick()
            await { backend { certifications.getValue(approved).status } == RemoteCourierCertificationStatus.APPROVED }
            // An approved applicant leaves the review list.
            await { compose.onAllNodesWithText(withPhoto.displayName).fetchSemanticsNodes().isEmpty() }

            onCard(withoutPhoto.displayName, "驳回").performClick()
            compose.waitForText("驳回驿使认证")
            // An empty reason is refused.
            compose.onAllNodesWithText("确认驳回")[0].assertIsNotEnabled()
            // The reason is entered with surrounding spaces; the stored reason checked below has
            // them trimmed.
            compose.onNode(hasSetTextAction()).performTextInput("  照片缺失 ")
            compose.onAllNodesWithText("确认驳回")[0].assertIsEnabled().performClick()
            await { backend { certifications.getValue(rejected).status } == RemoteCourierCertificationStatus.REJECTED }
            assertEquals("照片缺失", backend { certifications.getValue(rejected).rejectionReason })
            // A rejected applicant also leaves the list, and then the admin signs out back to the
            // login screen.
            await { compose.onAllNodesWithText(withoutPhoto.displayName).fetchSemanticsNodes().isEmpty() }

            compose.clickText("退出登录")
            compose.waitForText(LOGIN_TEXT)
        }
    }

    @Test
    fun legacyOrdersAndMembershipScreensRender() {
        TestBackend.ensure()
        ActivityScenario.launch(MainActivity::class.java).use { app ->
            app.onActivity { it.setContent { CampusTheme { LegacyOrdersScreen(PaddingValues()) } } }
            listOf("订单追踪", "实时查看骑手位置").forEach { compose.waitForText(it) }
            app.onActivity { it.setContent { CampusTheme { MembershipScreen(PaddingValues()) } } }
            listOf("我的会员", "剩余 0 次", "轻享卡", "宿舍搭子", "购买套餐").forEach { compose.waitForText(it) }
            // Choosing a plan opens its purchase step, titled with the plan's name.
            compose.clickText("学生月卡")
            compose.waitForText("开通 学生月卡")
        }
    }
}
