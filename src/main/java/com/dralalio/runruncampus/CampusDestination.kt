/*
 * Lists the app's navigation destinations, each paired with a fixed display label string.
 */
package com.dralalio.runruncampus

enum class CampusDestination(val label: String) {
    HOME("首页"),
    ORDERS("订单"),
    CREATE("发布"),
    PASS("月卡"),
    PROFILE("我的"),
    ADDRESSES("地址"),
    MESSAGES("消息"),
    COUPONS("优惠券"),
    FEEDBACK("帮助与反馈"),
    COURIER_CERTIFICATION("骑手认证"),
    SECURITY_SESSIONS("登录设备"),
    CREDIT("我的信用"),
    PRIVACY("隐私与账号注销")
}
