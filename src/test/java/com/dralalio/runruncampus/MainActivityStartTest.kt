/*
 * Launches MainActivity on a fresh start and checks that the first screen asks for privacy
 * consent, printing every screen text to the test output.
 */
package com.dralalio.runruncampus

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.rules.TestRule
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The start command: MainActivity under Robolectric; prints the texts of the first screen. */
@RunWith(RobolectricTestRunner::class)
class MainActivityStartTest {
    /**
     * Makes sure the test backend is up; the chain makes it the outer rule, so this runs before
     * the compose rule starts the activity.
     */
    private val backend = TestRule { base, _ -> TestBackend.ensure(); base }
    val compose = createAndroidComposeRule<MainActivity>()

    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(backend).around(compose)

    @Test
    fun startShowsThePrivacyConsentScreen() {
        compose.waitForText("同意并继续")
        val texts = compose.screenTexts()
        // Printing lets a run's output show exactly what the first screen holds.
        texts.forEach { println("screen: $it") }
        assertTrue(texts.any { it.contains("隐私政策") })
    }
}
