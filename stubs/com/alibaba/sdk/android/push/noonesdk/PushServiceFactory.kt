// Stand-in for the Alibaba Cloud push SDK: only the members RunRun Campus calls.
package com.alibaba.sdk.android.push.noonesdk

import android.content.Context
import com.alibaba.sdk.android.push.CloudPushService
import com.alibaba.sdk.android.push.CloudPushStandIn

object PushServiceFactory {
    fun init(context: Context) {}

    fun getCloudPushService(): CloudPushService = CloudPushStandIn
}
