/*
 * Encrypts and decrypts session strings with an AES-256 key kept in the Android keystore under a
 * fixed alias, using GCM with no padding. Both encrypt and decrypt get the key through
 * getOrCreateKey, which creates it on first use. The Base64 ciphertext and IV travel together in
 * an EncryptedSession, and decrypt needs the pair from the same encrypt call.
 */
package com.dralalio.runruncampus

import android.security.keystore.KeyGenParameterSpec
import android.security.keystore.KeyProperties
import java.security.KeyStore
import java.util.Base64
import javax.crypto.Cipher
import javax.crypto.KeyGenerator
import javax.crypto.SecretKey
import javax.crypto.spec.GCMParameterSpec
import kotlin.text.Charsets

class AndroidKeystoreSessionCipher : SessionCipher {

    override fun encrypt(plaintext: String): EncryptedSession {
        val cipher = Cipher.getInstance(TRANSFORMATION)
        // No IV is passed here, so the provider picks a fresh one, which is read back from
        // cipher.iv below.
        cipher.init(Cipher.ENCRYPT_MODE, getOrCreateKey())
        val ciphertext = Base64.getEncoder().withoutPadding()
            .encodeToString(cipher.doFinal(plaintext.toByteArray(Charsets.UTF_8)))
        val iv = Base64.getEncoder().withoutPadding().encodeToString(cipher.iv)
        return EncryptedSession(ciphertext = ciphertext, iv = iv)
    }

    override fun decrypt(encrypted: EncryptedSession): String {
        val cipher = Cipher.getInstance(TRANSFORMATION)
        val iv = Base64.getDecoder().decode(encrypted.iv)
        // A wrong key or IV, or changed ciphertext, makes doFinal throw rather than return
        // garbage, because GCM checks the tag.
        cipher.init(Cipher.DECRYPT_MODE, getOrCreateKey(), GCMParameterSpec(TAG_LENGTH_BITS, iv))
        val plaintext = cipher.doFinal(Base64.getDecoder().decode(encrypted.ciphertext))
        return plaintext.toString(Charsets.UTF_8)
    }

    private fun getOrCreateKey(): SecretKey {
        val keyStore = KeyStore.getInstance("AndroidKeyStore").apply { load(null) }
        (keyStore.getKey(KEY_ALIAS, null) as? SecretKey)?.let { return it }
        val keyGenerator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore")
        val spec = KeyGenParameterSpec.Builder(
            KEY_ALIAS,
            KeyProperties.PURPOSE_ENCRYPT or KeyProperties.PURPOSE_DECRYPT,
        )
            .setBlockModes(KeyProperties.BLOCK_MODE_GCM)
            .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE)
            .setKeySize(256)
            .build()
        keyGenerator.init(spec)
        return keyGenerator.generateKey()
    }

    private companion object {
        /**
         * A different alias would mean a new key, so sessions saved under this one could no longer
         * be decrypted.
         */
        const val KEY_ALIAS = "runrun_session_key_v1"
        const val TRANSFORMATION = "AES/GCM/NoPadding"
        const val TAG_LENGTH_BITS = 128
    }
}
