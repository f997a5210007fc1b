package com.dralalio.runruncampus

import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import android.content.Context
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.test.core.app.ApplicationProvider
import kotlinx.coroutines.runBlocking
import androidx.compose.ui.semantics.getOrNull
import stubs.backend.CampusBackend
import stubs.keystore.AndroidKeyStoreStandIn

/**
 * Test harness: the AndroidKeyStore stand-in is installed and the backend stand-in runs in this JVM
 * (once, on a free port) unless -Drunruncampus.api names a running one; the app reads that setting.
 */
object TestBackend {
    fun ensure(): String {
        AndroidKeyStoreStandIn.install()
        synchronized(System.getProperties()) {
            System.getProperty("runruncampus.api")?.let { return it }
            val server = CampusBackend.start(0)
            val url = "http://127.0.0.1:${server.port}/"
            System.setProperty("runruncampus.api", url)
            return url
        }
    }
}

private var phoneCounter = System.nanoTime() % 100_000_000L

/** A fresh 11-digit phone number, so accounts made by different tests never meet. */
fun freshPhone(): String = "139" + (phoneCounter++ % 100_000_000L).toString().padStart(8, '0')

fun ComposeTestRule.waitForText(text: String, substring: Boolean = true, timeoutMillis: Long = 15_000) {
    try {
        waitUntil(timeoutMillis) {
            onAllNodesWithText(text, substring = substring).fetchSemanticsNodes().isNotEmpty() || scrollTo(text, substring)
        }
    } catch (timeout: androidx.compose.ui.test.ComposeTimeoutException) {
        throw AssertionError("\"$text\" not shown; the screen shows ${screenTexts()}", timeout)
    }
}

private fun ComposeTestRule.scrollTo(text: String, substring: Boolean): Boolean =
    onAllNodes(hasScrollAction()).fetchSemanticsNodes().indices.any { index ->
        runCatching { onAllNodes(hasScrollAction())[index].performScrollToNode(hasText(text, substring = substring)) }.isSuccess
    }

/** Waits for the text, then clicks the first node that shows it. */
fun ComposeTestRule.clickText(text: String, substring: Boolean = true) {
    waitForText(text, substring)
    onAllNodesWithText(text, substring = substring)[0].performClick()
    waitForIdle()
}

/** Every text on screen, in tree order: what the start command prints. */
fun ComposeTestRule.screenTexts(): List<String> =
    onAllNodes(hasText("", substring = true), useUnmergedTree = true).fetchSemanticsNodes().flatMap { node ->
        node.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text }
    }.distinct()

/**
 * A signed-in account without the login screen: registers through the app's own API client (or logs
 * in, for the admin from the backend's settings), stores the session and the local privacy consent as
 * the app does, so the next MainActivity opens signed in.
 */
fun signIn(role: AccountRole, phone: String = freshPhone(), password: String = "secret-123"): AppSession {
    TestBackend.ensure()
    CampusApiClient.initialize()
    val response = runBlocking {
        if (role == AccountRole.ADMIN) {
            CampusApiClient.api.login(LoginRequest(phone = "13900000000", password = "admin-pass-2026"))
        } else {
            CampusApiClient.api.register(RegisterRequest(phone, password, "测试$role", role))
        }
    }
    val context = ApplicationProvider.getApplicationContext<Context>()
    PrivacyConsentStore(context).accept(CURRENT_PRIVACY_POLICY_VERSION)
    return response.toSession().also { SessionStore(context).save(it) }
}
