/*
 * Holds a captcha image as a data URL, with its token and expiry.
 */
package com.dralalio.runruncampus

data class CaptchaChallenge(
    val challengeToken: String,
    val imageDataUrl: String,
    val expiresAt: String,
)
