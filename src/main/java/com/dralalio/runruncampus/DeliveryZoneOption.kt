/*
 * Lists delivery zones, each with a code, a display label and a package surcharge in cents.
 */
package com.dralalio.runruncampus

enum class DeliveryZoneOption(
    val code: String,
    val label: String,
    val packageSurchargeCents: Int
) {
    STANDARD("STANDARD", "其他区域", 0),
    MEIYUAN("MEIYUAN", "梅园", 200)
}
