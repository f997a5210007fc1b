/*
 * Pairs a ciphertext string with an iv string in one value.
 */
package com.dralalio.runruncampus

data class EncryptedSession(
    val ciphertext: String,
    val iv: String
)
