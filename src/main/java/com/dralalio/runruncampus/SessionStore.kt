/*
 * Keeps at most one AppSession as Gson JSON, encrypted by a SessionCipher, in a private
 * SharedPreferences file under two string keys: the ciphertext and its IV. load decrypts that
 * pair. When neither key exists, load turns any older plain-text entries into an encrypted
 * session. Any broken state wipes the whole file and yields null: half a pair, a failed decryption
 * or parse, or an incomplete legacy record. save and clear both erase every entry in the file, so
 * each leaves only what it writes.
 */
package com.dralalio.runruncampus

import android.content.Context
import android.content.SharedPreferences
import androidx.core.content.edit

import com.google.gson.Gson

const val ENCRYPTED_SESSION_KEY = "encrypted_session"

const val ENCRYPTED_SESSION_IV_KEY = "encrypted_session_iv"

private val LEGACY_SESSION_KEYS = setOf(
    "token",
    "user_id",
    "phone",
    "display_name",
    "role",
)

class SessionStore(
    private val preferences: SharedPreferences,
    private val cipher: SessionCipher,
) {
    constructor(context: Context) : this(
        preferences = context.getSharedPreferences(
            SESSION_PREFERENCES,
            Context.MODE_PRIVATE,
        ),
        cipher = AndroidKeystoreSessionCipher(),
    )

    private val gson = Gson()

    fun load(): AppSession? {
        val encryptedSession = preferences.getString(ENCRYPTED_SESSION_KEY, null)
        val encryptedIv = preferences.getString(ENCRYPTED_SESSION_IV_KEY, null)
        // With neither key present there is no encrypted session yet, so the only possible source
        // is the plain-text legacy keys.
        if (encryptedSession == null && encryptedIv == null) {
            return migrateLegacySession()
        }
        // One key without the other cannot be decrypted, so the stale half is removed.
        if (encryptedSession == null || encryptedIv == null) {
            clear()
            return null
        }
        return runCatching {
            gson.fromJson(
                cipher.decrypt(
                    EncryptedSession(
                        ciphertext = encryptedSession,
                        iv = encryptedIv,
                    ),
                ),
                AppSession::class.java,
            )
        }.onFailure {
            // clear also removes legacy keys, so every later load returns null until save runs
            // again.
            clear()
        }.getOrNull()
    }

    fun save(session: AppSession) {
        val plaintext = gson.toJson(session)
        val encrypted = cipher.encrypt(plaintext)
        preferences.edit {
            // Editor.clear is applied before the puts in the same commit, so this drops legacy
            // plain-text keys and keeps the new pair.
            clear()
            putString(ENCRYPTED_SESSION_KEY, encrypted.ciphertext)
            putString(ENCRYPTED_SESSION_IV_KEY, encrypted.iv)
        }
    }

    fun clear() {
        preferences.edit {
            clear()
        }
    }

    private fun migrateLegacySession(): AppSession? {
        // Any single legacy key is enough to attempt migration.
        if (LEGACY_SESSION_KEYS.none(preferences::contains)) {
            return null
        }
        // A missing token or role, or a role name that is not an AccountRole constant, throws here
        // and gives null; user_id falls back to -1.
        val session = runCatching {
            AppSession(
                token = requireNotNull(preferences.getString("token", null)),
                userId = preferences.getLong("user_id", -1L),
                phone = preferences.getString("phone", "").orEmpty(),
                displayName = preferences.getString("display_name", "").orEmpty(),
                role = AccountRole.valueOf(requireNotNull(preferences.getString("role", null))),
            )
        }.getOrNull()
        if (session == null) {
            clear()
            return null
        }
        // save rewrites the file as the encrypted pair; if encryption throws, the legacy data is
        // dropped anyway.
        return runCatching {
            save(session)
            session
        }.getOrElse {
            clear()
            null
        }
    }

}

private const val SESSION_PREFERENCES = "runrun_session"
