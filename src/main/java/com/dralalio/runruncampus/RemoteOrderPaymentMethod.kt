/*
 * Lists the three payment methods an order can use.
 */
package com.dralalio.runruncampus

enum class RemoteOrderPaymentMethod {
    WECHAT_APP,
    CASH_ON_DELIVERY,
    PERSONAL_QR_MANUAL
}
