/*
 * Robolectric end-to-end tests that launch MainActivity against a CampusBackend running in this
 * JVM and drive its Compose screens through text lookups. Each test sets up device state first,
 * such as the consent store, the session store or backend settings, and only then launches,
 * because the activity reads that state at start. Tests share one backend, so accounts use fresh
 * phone numbers, and changed settings are restored or keyed to the test's own phone. Calls through
 * CampusApiClient prepare sessions without going through the UI.
 */
package com.dralalio.runruncampus

import android.app.Application
import android.content.Context
import android.content.Intent
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.google.gson.JsonParser
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubs.backend.CampusBackend

/**
 * Text of the signed-out screen, awaited after accepting consent and after a password change.
 */
internal const val LOGIN_TEXT = "登录后查看真实订单状态"
internal val appContext: Context get() = ApplicationProvider.getApplicationContext()
/**
 * Takes the first running backend; first() fails if none has been started yet, so a test must call
 * TestBackend.ensure or signIn before using it.
 */
internal val backendServer get() = CampusBackend.running.first()
/**
 * The scenario is closed when the block ends, so each call runs its block against a newly started
 * activity that is torn down afterwards.
 */
internal fun launchMain(intent: Intent? = null, block: () -> Unit) =
    (intent?.let { ActivityScenario.launch<MainActivity>(it) } ?: ActivityScenario.launch(MainActivity::class.java)).use { block() }
/**
 * Matches only the editable field whose text equals the label exactly, and clears it before typing
 * so an earlier value is not appended to.
 */
internal fun ComposeTestRule.type(label: String, value: String) =
    onNode(hasText(label, substring = false) and hasSetTextAction()).run { performTextClearance(); performTextInput(value) }
internal fun ComposeTestRule.openProfile(row: String) { clickText("我的", false); clickText(row) }

/** Jobs 1, 2 and 9: consent, register, captcha login, stored session, update prompt, login devices, credit. */
@RunWith(RobolectricTestRunner::class)
class AccountJobsTest {
    /**
     * Empty rule because ActivityScenario, not the rule, starts the activity.
     */
    @get:Rule val compose = createEmptyComposeRule()

    @Test fun firstRunConsentAcceptGoesToLoginDeclineFinishes() {
        TestBackend.ensure()
        launchMain { compose.clickText("同意并继续"); compose.waitForText(LOGIN_TEXT) }
        PrivacyConsentStore(appContext).withdraw()
        ActivityScenario.launch(MainActivity::class.java).use { scenario ->
            var activity: MainActivity? = null
            scenario.onActivity { activity = it }
            compose.clickText("不同意并退出应用")
            assertTrue(activity!!.isFinishing)
        }
    }

    @Test fun registerCustomerAndCourierAndTheEncryptedSessionSurvivesRestart() {
        TestBackend.ensure()
        PrivacyConsentStore(appContext).accept(CURRENT_PRIVACY_POLICY_VERSION)
        val phone = freshPhone()
        // The customer gets its own fresh phone and the courier uses phone; the session is cleared
        // first so each pass starts at the login screen.
        for ((role, bar) in listOf("用户" to "发布", "骑手" to "工作台")) {
            SessionStore(appContext).clear()
            launchMain {
                compose.clickText("没有账号，去注册")
                compose.type("手机号", if (role == "用户") freshPhone() else phone)
                compose.type("密码", "secret-123"); compose.type("昵称", "小跑")
                compose.clickText(role, false); compose.clickText("注册并登录")
                compose.waitForText(bar, false)
            }
        }
        // The courier registered last, so relaunching lands on the courier bar from the stored
        // session alone.
        launchMain { compose.waitForText("工作台", false) }
        val stored = appContext.getSharedPreferences("runrun_session", 0).all
        assertEquals(setOf(ENCRYPTED_SESSION_KEY, ENCRYPTED_SESSION_IV_KEY), stored.keys)
        assertFalse(stored.values.any { phone in it.toString() || "COURIER" in it.toString() })
    }

    @Test fun repeatedFailedLoginsBringTheCaptchaAndTheRightCodeLogsIn() {
        val phone = freshPhone()
        signIn(AccountRole.CUSTOMER, phone)
        SessionStore(appContext).clear()
        launchMain {
            compose.type("手机号", phone); compose.type("密码", "wrong-pass")
            // Three wrong passwords in a row must bring the security check that the next line
            // waits for.
            repeat(3) { compose.clickText("登录", false); compose.waitForText("手机号或密码错误") }
            compose.waitForText("安全验证")
            // The code is read under the backend state's lock; the captcha expiring last is taken,
            // and maxBy fails if none was issued.
            val code = backendServer.state.let { s -> synchronized(s) { s.captchas.values.maxBy { it.expiresAt }.code } }
            compose.type("验证码", code); compose.type("密码", "secret-123")
            compose.clickText("登录", false)
            compose.waitForText("发布", false)
        }
    }

    @Test fun updatePromptOpensTheDownloadLink() {
        TestBackend.ensure()
        val settings = backendServer.settings.root
        val offered = settings.get("androidVersion")
        val url = "https://download.runrun-campus.example/android/runrun-campus-22.apk"
        // Offers build 22, which is newer than the installed build, with an HTTPS link; the old
        // entry is put back in finally so later tests see the same settings.
        settings.add("androidVersion", JsonParser.parseString("""{"latestVersionCode":22,"latestVersionName":"1.0.22","downloadUrl":"$url"}"""))
        try {
            launchMain { compose.waitForText("发现新版本 1.0.22"); compose.clickText("立即下载") }
            // Once build 22 is installed, the same release is offered no more.
            shadowOf(appContext.packageManager).getInternalMutablePackageInfo(appContext.packageName).longVersionCode = 22
            // No consent has been accepted here, so the consent screen is awaited; the prompt must
            // then stay absent for 2 seconds.
            launchMain { compose.waitForText("同意并继续"); assertTrue(runCatching { compose.waitForText("发现新版本", timeoutMillis = 2_000) }.isFailure) }
        } finally { settings.add("androidVersion", offered) }
        val app = shadowOf(appContext as Application)
        // Drains the started activities until the view intent appears; first() fails if the
        // download click started none.
        val started = generateSequence { app.nextStartedActivity }.first { it.action == Intent.ACTION_VIEW }
        assertEquals(url, started.dataString)
    }

    @Test fun loginDevicesSignOneAndOthersOutThenChangePassword() {
        val phone = freshPhone()
        signIn(AccountRole.CUSTOMER, phone)
        // Two extra logins give this account two sessions besides the app's own, so two sign-out
        // buttons are expected.
        repeat(2) { runBlocking { CampusApiClient.api.login(LoginRequest(phone, "secret-123")) } }
        fun signOutButtons() = compose.onAllNodesWithText("退出", substring = false).fetchSemanticsNodes().size
        launchMain {
            compose.openProfile("登录设备"); compose.waitForText("当前设备")
            assertEquals(2, signOutButtons())
            // Signing one device out leaves one button, and signing out the others leaves none.
            compose.clickText("退出", false); compose.waitUntil(15_000) { signOutButtons() == 1 }
            compose.clickText("退出其他设备"); compose.waitUntil(15_000) { signOutButtons() == 0 }
            compose.type("当前密码", "secret-123"); compose.type("新密码", "secret-456"); compose.type("再次输入新密码", "secret-456")
            compose.clickText("确认修改密码"); compose.waitForText(LOGIN_TEXT)
        }
        // A login with the new password is the final check that the change reached the backend.
        runBlocking { CampusApiClient.api.login(LoginRequest(phone, "secret-456")) }
    }

    @Test fun creditPageShowsScoreRiskAndEvents() {
        TestBackend.ensure()
        val phone = freshPhone()
        // The credit event is added before the account exists and is keyed to a fresh phone, so it
        // affects this account only.
        backendServer.settings.root.getAsJsonArray("creditEvents").add(JsonParser.parseString(
            """{"phone":"$phone","type":"RISK_CONFIRMED","delta":-45,"reason":"恶意取消已核实","operatorName":"平台管理员"}"""))
        signIn(AccountRole.CUSTOMER, phone)
        launchMain {
            compose.openProfile("我的信用")
            // The expected score of 55 matches a starting score of 100 less this event's delta of
            // 45.
            compose.waitForText("信用状态：高风险"); compose.waitForText("55", false); compose.waitForText("恶意取消已核实")
        }
    }
}
