/*
 * Robolectric unit tests of account rules: the privacy consent and relogin checks, session storage
 * migration and wiping, update prompting, and push extras parsing. Storage tests write raw
 * preferences and then load through SessionStore.
 */
package com.dralalio.runruncampus

import androidx.core.content.edit
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubs.keystore.AndroidKeyStoreStandIn

/** The rules under the account, privacy, update and push jobs. */
@RunWith(RobolectricTestRunner::class)
class AccountRulesTest {
    /**
     * The same preferences file that SessionStore writes to.
     */
    private val prefs get() = appContext.getSharedPreferences("runrun_session", 0)
    /**
     * Installs the keystore before loading, and builds a new store each time so a load reads from
     * preferences rather than from an earlier instance.
     */
    private fun load() = AndroidKeyStoreStandIn.install().let { SessionStore(appContext).load() }

    @Test fun privacyConsentIsAskedForAStaleDeviceOrAccountVersion() {
        val v = CURRENT_PRIVACY_POLICY_VERSION
        // Reading of the calls: a missing device consent asks again; a current device consent with
        // a stale account version asks again when the flag is true; only a 401 forces a relogin.
        assertTrue(requiresPrivacyConsent(v, null, null, false))
        assertFalse(requiresPrivacyConsent(v, v, null, false))
        assertTrue(requiresPrivacyConsent(v, v, "2025-01-01", true))
        assertFalse(requiresPrivacyConsent(v, v, v, true))
        assertTrue(privacyConsentRequiresRelogin(401))
        assertFalse(privacyConsentRequiresRelogin(500) || privacyConsentRequiresRelogin(null))
    }

    @Test fun legacyPlaintextSessionMigratesToTheEncryptedPair() {
        // Legacy plain-text keys, given as they were before encryption.
        prefs.edit { putString("token", "t-1"); putLong("user_id", 7); putString("phone", "13800000001"); putString("display_name", "旧号"); putString("role", "COURIER") }
        val expected = AppSession("t-1", 7, "13800000001", "旧号", AccountRole.COURIER)
        assertEquals(expected, load())
        // After migration, only the encrypted pair remains, and the second load proves it decrypts
        // to the same session.
        assertEquals(setOf(ENCRYPTED_SESSION_KEY, ENCRYPTED_SESSION_IV_KEY), prefs.all.keys)
        assertEquals(expected, load())
    }

    @Test fun halfPairsAndUnusableLegacyKeysAreWiped() {
        // An IV without its value is a half pair, so it loads nothing and is wiped.
        prefs.edit { putString(ENCRYPTED_SESSION_IV_KEY, "iv") }
        assertNull(load()); assertTrue(prefs.all.isEmpty())
        // Legacy keys without a token cannot form a session and are wiped as well.
        prefs.edit { putString("phone", "13800000001"); putString("role", "CUSTOMER") }
        assertNull(load()); assertTrue(prefs.all.isEmpty())
    }

    @Test fun updateIsOfferedOnlyForANewerAvailableHttpsBuild() {
        fun offer(code: Int, url: String?, available: Boolean = true) =
            shouldPromptForUpdate(21, RemoteAndroidVersion(available, code, "1.0.$code", url))
        assertTrue(offer(22, "https://dl.example/rr.apk"))
        assertFalse(offer(21, "https://dl.example/rr.apk"))
        assertFalse(offer(22, "https://dl.example/rr.apk", available = false))
        assertFalse(offer(22, "http://dl.example/rr.apk"))
        assertFalse(offer(22, "https:///rr.apk") || offer(22, "https://bad host/") || offer(22, null))
    }

    @Test fun pushExtrasGiveAPositiveOrderIdOrTheCertificationPage() {
        assertEquals(42L, PushOrderRoute.orderId("""{"orderId":42}"""))
        // The elvis chain passes only if a zero id, bad JSON and a missing id all give null.
        assertNull(PushOrderRoute.orderId("""{"orderId":0}""") ?: PushOrderRoute.orderId("not json") ?: PushOrderRoute.orderId("{}"))
        assertEquals("COURIER_CERTIFICATION", PushOrderRoute.destination("""{"destination":"COURIER_CERTIFICATION"}"""))
        // Only the certification destination is recognized, and others give null.
        assertNull(PushOrderRoute.destination("""{"destination":"HOME"}"""))
    }
}
