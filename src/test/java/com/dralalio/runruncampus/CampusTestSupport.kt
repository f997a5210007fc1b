package com.dralalio.runruncampus

import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.semantics.SemanticsProperties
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
    waitUntil(timeoutMillis) { onAllNodesWithText(text, substring = substring).fetchSemanticsNodes().isNotEmpty() }
}

/** Every text on screen, in tree order: what the start command prints. */
fun ComposeTestRule.screenTexts(): List<String> =
    onAllNodes(hasText("", substring = true), useUnmergedTree = true).fetchSemanticsNodes().flatMap { node ->
        node.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text }
    }.distinct()
