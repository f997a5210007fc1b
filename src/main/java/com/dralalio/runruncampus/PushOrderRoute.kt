package com.dralalio.runruncampus

import com.google.gson.JsonParser

object PushOrderRoute {
    /**
     * Malformed JSON, a missing key or a non-positive id all give null.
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
     * Any destination other than COURIER_CERTIFICATION gives null.
     */
    fun destination(extraMap: String): String? {
        return runCatching {
            JsonParser.parseString(extraMap)
                .asJsonObject
                .get("destination")
                ?.asString
        }.getOrNull()?.takeIf { it == "COURIER_CERTIFICATION" }
    }
}
