/*
 * Runs MainActivity against the test backend to check how the stored privacy-consent version
 * drives the app. A version older than CURRENT_PRIVACY_POLICY_VERSION, or none, reopens the
 * consent screen. Agreeing sends the new version to the backend and saves it in the session, while
 * an invalidated token signs the user out. The tests also cover withdrawing consent and deleting
 * the account, each of which clears the stored session.
 */
package com.dralalio.runruncampus

import androidx.compose.ui.test.junit4.createEmptyComposeRule
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Job 3: a stale consent asked again and sent (or signed out on 401), withdrawal, account deletion. */
@RunWith(RobolectricTestRunner::class)
class PrivacyJobsTest {
    @get:Rule val compose = createEmptyComposeRule()
    /**
     * Reads the account under the backend state's lock, as the other direct accesses to that state
     * do.
     */
    private fun account(id: Long) = backendServer.state.let { s -> synchronized(s) { s.accounts.getValue(id) } }

    @Test fun staleAcceptedVersionIsAskedAgainAndSentToTheBackend() {
        val session = signIn(AccountRole.CUSTOMER)
        // Server and local session both hold an old version, so the app must ask again and send
        // the new one.
        account(session.userId).privacyVersion = "2025-01-01"
        SessionStore(appContext).save(session.copy(privacyPolicyVersion = "2025-01-01"))
        launchMain { compose.clickText("同意并继续"); compose.waitForText("发布", false) }
        assertEquals(CURRENT_PRIVACY_POLICY_VERSION, account(session.userId).privacyVersion)
        assertEquals(CURRENT_PRIVACY_POLICY_VERSION, SessionStore(appContext).load()!!.privacyPolicyVersion)
    }

    @Test fun staleConsentWithAnExpiredSessionSignsOut() {
        val session = signIn(AccountRole.CUSTOMER)
        // Logging out invalidates the token on the server, so the consent call made after agreeing
        // is refused.
        runBlocking { CampusApiClient.api.logout("Bearer ${session.token}") }
        // A missing version counts as stale, just like an old one.
        SessionStore(appContext).save(session.copy(privacyPolicyVersion = null))
        launchMain { compose.clickText("同意并继续"); compose.waitForText(LOGIN_TEXT) }
        assertNull(SessionStore(appContext).load())
    }

    @Test fun withdrawingConsentShowsTheConsentScreenAgain() {
        signIn(AccountRole.CUSTOMER)
        launchMain { compose.openProfile("隐私政策与账号注销"); compose.clickText("撤回同意并退出登录"); compose.waitForText("同意并继续") }
        assertNull(SessionStore(appContext).load())
        // Withdrawal clears both the session and the locally accepted version.
        assertNull(PrivacyConsentStore(appContext).acceptedVersion())
    }

    @Test fun deletingTheAccountNeedsPasswordAndTypedConfirmation() {
        val session = signIn(AccountRole.CUSTOMER)
        launchMain {
            compose.openProfile("隐私政策与账号注销")
            // Deletion needs the password and the exact phrase typed in the confirmation field.
            compose.type("登录密码", "secret-123"); compose.type("输入“注销账号”确认", "注销账号")
            compose.clickText("永久注销账号"); compose.waitForText(LOGIN_TEXT)
        }
        assertTrue(account(session.userId).deleted)
        assertNull(SessionStore(appContext).load())
    }
}
