package com.dralalio.runruncampus

import android.content.Context
import com.alibaba.sdk.android.push.MessageReceiver

/**
 * The push SDK calls this with a tapped notification's extras (a JSON map).
 */
class CampusPushReceiver : MessageReceiver() {
    override fun onNotificationOpened(context: Context, title: String?, summary: String?, extraMap: String?) {
        PushOrderRoute.open(context, extraMap.orEmpty())
    }
}
