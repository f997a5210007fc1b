/*
 * Chains device registration to account binding. Once registration succeeds, it binds the stored
 * account and hands off to CampusPushBindCallback. A failed registration is logged by error code,
 * and no bind is attempted.
 */
package com.dralalio.runruncampus

import android.util.Log
import com.alibaba.sdk.android.push.CloudPushService
import com.alibaba.sdk.android.push.CommonCallback

internal class CampusPushRegisterAndBindCallback(
    private val pushService: CloudPushService,
    private val account: String,
) : CommonCallback {
    override fun onSuccess(response: String?) {
        pushService.bindAccount(account, CampusPushBindCallback(account))
    }

    override fun onFailed(errorCode: String?, errorMessage: String?) {
        Log.w(CampusPush.TAG, safePushFailureLog("阿里云移动推送注册", errorCode))
    }
}
