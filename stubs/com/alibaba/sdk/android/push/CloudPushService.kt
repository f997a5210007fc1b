// Stand-in for the Alibaba Cloud push SDK: only the members RunRun Campus calls.
package com.alibaba.sdk.android.push

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

interface CommonCallback {
    fun onSuccess(response: String?)
    fun onFailed(errorCode: String?, errorMessage: String?)
}

interface CloudPushService {
    fun register(context: Context, callback: CommonCallback)
    fun bindAccount(account: String, callback: CommonCallback)
    fun unbindAccount(callback: CommonCallback)
}

/** The push service in memory: whether the device registered and which account it bound. */
object CloudPushStandIn : CloudPushService {
    var registered = false
    var account: String? = null

    /**
     * Registration succeeds at once here, calling onSuccess before returning with no network call,
     * so it never fails; the real SDK registers with Alibaba Cloud's servers and reports back
     * asynchronously.
     */
    override fun register(context: Context, callback: CommonCallback) {
        registered = true
        callback.onSuccess("registered")
    }

    override fun bindAccount(account: String, callback: CommonCallback) {
        if (!registered) return callback.onFailed("NOT_REGISTERED", "register before binding")
        this.account = account
        callback.onSuccess(account)
    }

    override fun unbindAccount(callback: CommonCallback) {
        account = null
        callback.onSuccess(null)
    }

    /** A tapped notification: its extras go to the app's MessageReceiver. */
    fun openNotification(context: Context, title: String, summary: String, extraMap: String) {
        context.sendBroadcast(
            Intent(MessageReceiver.ACTION_NOTIFICATION_OPENED).setPackage(context.packageName)
                .putExtra("title", title).putExtra("summary", summary).putExtra("extraMap", extraMap),
        )
    }
}

abstract class MessageReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        if (intent.action != ACTION_NOTIFICATION_OPENED) return
        onNotificationOpened(
            context,
            intent.getStringExtra("title"),
            intent.getStringExtra("summary"),
            intent.getStringExtra("extraMap"),
        )
    }

    protected abstract fun onNotificationOpened(context: Context, title: String?, summary: String?, extraMap: String?)

    companion object {
        const val ACTION_NOTIFICATION_OPENED = "com.alibaba.sdk.android.push.NOTIFICATION_OPENED"
    }
}
