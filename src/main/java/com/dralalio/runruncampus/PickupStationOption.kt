/*
 * Pickup stations, each with a code equal to its name, a label and a kind.
 */
package com.dralalio.runruncampus

enum class PickupStationOption(val code: String, val label: String, val kind: PickupKind) {
    EAST_GATE_TAKEOUT("EAST_GATE_TAKEOUT", "东门外卖集中取餐点", PickupKind.TAKEOUT),
    CAMPUS_PACKAGE_STATION("CAMPUS_PACKAGE_STATION", "校内快递驿站", PickupKind.PACKAGE)
}
