/*
 * Finishes an unbind either way. Success and failure both call completeUnbind, so boundAccount is
 * cleared and onComplete runs even after an error.
 */
package com.dralalio.runruncampus

import android.util.Log
import com.alibaba.sdk.android.push.CommonCallback

internal class CampusPushUnbindCallback(private val onComplete: () -> Unit) : CommonCallback {
    override fun onSuccess(response: String?) {
        CampusPush.completeUnbind(onComplete)
    }

    override fun onFailed(errorCode: String?, errorMessage: String?) {
        Log.w(CampusPush.TAG, safePushFailureLog("阿里云移动推送账号解绑", errorCode))
        CampusPush.completeUnbind(onComplete)
    }
}
