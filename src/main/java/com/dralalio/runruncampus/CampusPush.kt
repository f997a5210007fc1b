/*
 * Connects the app to the cloud push service. initialize creates the order notification channel
 * and starts the SDK. registerAndBind registers the device and binds the user id as the push
 * account through a chain of callbacks. unbind releases that account, and only the bind and unbind
 * callbacks change boundAccount.
 */
package com.dralalio.runruncampus

import android.app.Application
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.os.Handler
import android.os.Looper
import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory

object CampusPush {
    const val ORDER_CHANNEL_ID = "order_updates"

    internal const val TAG = "CampusPush"
    private var initialized = false
    /**
     * Set only after a bind succeeds, and cleared by completeUnbind whether the unbind succeeded
     * or failed.
     */
    internal var boundAccount: String? = null

    @Synchronized
    fun initialize(application: Application) {
        createNotificationChannel(application)
        // The channel is created on every call, but the SDK init runs only on the first call,
        // under the object lock.
        if (!initialized) PushServiceFactory.init(application)
        initialized = true
    }

    fun unbind(onComplete: () -> Unit) {
        PushServiceFactory.getCloudPushService().unbindAccount(CampusPushUnbindCallback(onComplete))
    }

    internal fun completeUnbind(onComplete: () -> Unit) {
        boundAccount = null
        // onComplete always runs on the main thread, whichever thread the callback came from.
        Handler(Looper.getMainLooper()).post(onComplete)
    }

    private fun createNotificationChannel(context: Context) {
        val channel = NotificationChannel(
            ORDER_CHANNEL_ID,
            "服务通知",
            NotificationManager.IMPORTANCE_HIGH,
        ).apply {
            description = "订单动态与骑手认证提醒"
            enableVibration(true)
        }
        context.getSystemService(NotificationManager::class.java).createNotificationChannel(channel)
    }

    fun registerAndBind(context: Context, userId: Long) {
        val pushService = PushServiceFactory.getCloudPushService()
        pushService.register(context, CampusPushRegisterAndBindCallback(pushService, userId.toString()))
    }
}
