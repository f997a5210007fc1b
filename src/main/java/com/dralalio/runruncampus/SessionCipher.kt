/*
 * Encrypts session text and decrypts it back; only decrypt may return null.
 */
package com.dralalio.runruncampus

interface SessionCipher {
    fun decrypt(encrypted: EncryptedSession): String?

    fun encrypt(plaintext: String): EncryptedSession
}
