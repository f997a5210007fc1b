/*
 * Handles the final step of registerAndBind. A successful bind records the account in
 * CampusPush.boundAccount, while a failure logs only the error code and leaves that field
 * unchanged.
 */
package com.dralalio.runruncampus

import android.util.Log
import com.alibaba.sdk.android.push.CommonCallback

internal class CampusPushBindCallback(private val account: String) : CommonCallback {
    override fun onSuccess(response: String?) {
        CampusPush.boundAccount = account
        Log.i(CampusPush.TAG, "阿里云移动推送账号绑定成功")
    }

    override fun onFailed(errorCode: String?, errorMessage: String?) {
        Log.w(CampusPush.TAG, safePushFailureLog("阿里云移动推送账号绑定", errorCode))
    }
}
