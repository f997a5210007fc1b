/*
 * Receives WeChat's callback intents. It rebuilds the API with the last app id saved by
 * WechatPayLauncher and lets handleIntent route the intent to onReq or onResp. A payment response
 * is announced through a broadcast limited to this app's package, with no result code in it.
 */
package com.dralalio.runruncampus.wxapi

import android.content.Intent
import android.os.Bundle

import androidx.activity.ComponentActivity

import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.dralalio.runruncampus.WechatPayLauncher

class WXPayEntryActivity : ComponentActivity(), IWXAPIEventHandler {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        handle(intent)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // setIntent makes getIntent return the newest callback instead of the one that created the
        // activity.
        setIntent(intent)
        handle(intent)
    }

    override fun onReq(request: BaseReq?) = Unit

    override fun onResp(response: BaseResp?) {
        // Type 5 is the WeChat pay response
        if (response != null && response.type == 5) {
            // Receivers learn only that payment returned; whether it succeeded has to be found
            // some other way.
            sendBroadcast(
                Intent(ACTION_PAYMENT_RETURNED)
                    .setPackage(packageName),
            )
        }
        // Any response ends the activity, payment or not.
        finish()
    }

    private fun handle(intent: Intent) {
        val appId = WechatPayLauncher.lastAppId(this)
        // Finishes at once when no app id was ever saved or the intent is not a WeChat callback,
        // since no response will arrive.
        if (appId == null || !WXAPIFactory.createWXAPI(this, appId).handleIntent(intent, this)) finish()
    }

    companion object {
        const val ACTION_PAYMENT_RETURNED = "com.dralalio.runruncampus.WECHAT_PAYMENT_RETURNED"
    }
}
