@file:JvmName("PendingOrderStoreKt")

package com.dralalio.runruncampus

/**
 * Any 400 is editable. A 409 is editable only for these exact coupon or card messages, and a null
 * message never matches.
 */
fun canEditRejectedOrder(status: Int, message: String?): Boolean =
    status == 400 || (status == 409 && message in setOf(
        "优惠券已使用",
        "优惠券已过期",
        "订单金额未达到优惠券使用门槛",
        "没有可用的月卡次数"
    ))
