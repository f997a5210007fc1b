/*
 * Starts a WeChat app payment through the OpenSDK, using parameters supplied by the caller. Each
 * failure throws IllegalStateException with a message for the user: WeChat not installed, app
 * registration refused, or the request not sent. The app id is saved because WXPayEntryActivity
 * gets no payment parameters and must rebuild the API from it.
 */
package com.dralalio.runruncampus

import android.content.Context

import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.WXAPIFactory

object WechatPayLauncher {
    fun launch(context: Context, parameters: AppPaymentParameters) {
        val api = WXAPIFactory.createWXAPI(context.applicationContext, parameters.appId, true)
        if (!api.isWXAppInstalled) throw IllegalStateException("请先安装微信后再支付")
        check(api.registerApp(parameters.appId)) { "微信支付注册失败，请检查应用签名配置" }
        // The id is saved before sendReq, so it exists by the time WeChat calls back.
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
            .edit().putString(APP_ID, parameters.appId).apply()
        val request = PayReq().apply {
            appId = parameters.appId
            partnerId = parameters.partnerId
            prepayId = parameters.prepayId
            packageValue = parameters.packageValue
            nonceStr = parameters.nonceStr
            timeStamp = parameters.timestamp
            sign = parameters.sign
        }
        check(api.sendReq(request)) { "暂时无法调起微信支付" }
    }

    /**
     * Gives null until a launch has passed registration at least once.
     */
    internal fun lastAppId(context: Context) =
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(APP_ID, null)

    private const val PREFS = "wechat-pay"
    private const val APP_ID = "last-app-id"
}
