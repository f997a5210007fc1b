/*
 * Routes a tapped notification into MainActivity using its JSON extra string. orderId and
 * destination each parse the string on their own and return null on malformed JSON or a missing
 * field, and open attaches only non-null results.
 */
package com.dralalio.runruncampus

import android.content.Context
import android.content.Intent
import com.google.gson.JsonParser

object PushOrderRoute {
    /**
     * A zero or negative id also gives null, so no order extra is attached.
     */
    fun orderId(extraMap: String): Long? {
        return runCatching {
            JsonParser.parseString(extraMap)
                .asJsonObject
                .get("orderId")
                ?.asLong
        }.getOrNull()?.takeIf { it > 0L }
    }

    /**
     * Any destination other than COURIER_CERTIFICATION becomes null.
     */
    fun destination(extraMap: String): String? {
        return runCatching {
            JsonParser.parseString(extraMap)
                .asJsonObject
                .get("destination")
                ?.asString
        }.getOrNull()?.takeIf { it == "COURIER_CERTIFICATION" }
    }

    /**
     * Starts MainActivity (or hands an open one a new intent) with a tapped notification's order id
     * and destination.
     */
    fun open(context: Context, extraMap: String) {
        // CLEAR_TOP with SINGLE_TOP reuses an open MainActivity; NEW_TASK lets a non-activity
        // context start it.
        val intent = Intent(context, MainActivity::class.java)
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)
        orderId(extraMap)?.let { intent.putExtra(MainActivity.EXTRA_PUSH_ORDER_ID, it) }
        destination(extraMap)?.let { intent.putExtra(MainActivity.EXTRA_PUSH_DESTINATION, it) }
        context.startActivity(intent)
    }
}
