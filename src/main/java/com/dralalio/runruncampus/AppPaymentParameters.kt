/*
 * Holds the fields of an app payment request; unlike ApiUser and AppSession, its toString prints
 * every field, sign included.
 */
package com.dralalio.runruncampus

data class AppPaymentParameters(
    val appId: String,
    val partnerId: String,
    val prepayId: String,
    val packageValue: String,
    val nonceStr: String,
    val timestamp: String,
    val sign: String,
) {
    override fun toString(): String =
        "AppPaymentParameters(appId=$appId, partnerId=$partnerId, prepayId=$prepayId, " +
            "packageValue=$packageValue, nonceStr=$nonceStr, timestamp=$timestamp, sign=$sign)"
}
