/*
 * Holds one order's display fields, each with a fixed default, so CampusOrder() needs no
 * arguments.
 */
package com.dralalio.runruncampus

data class CampusOrder(
    val merchant: String = "阿城小面",
    val code: String = "5688",
    val pickup: String = "东门外卖集中取餐点",
    val destination: String = "3号宿舍楼 · 205",
    val etaMinutes: Int = 6,
)
