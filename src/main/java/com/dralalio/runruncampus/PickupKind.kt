/*
 * Two pickup categories, each with its display label.
 */
package com.dralalio.runruncampus

enum class PickupKind(val label: String) {
    TAKEOUT("外卖代取"),
    PACKAGE("快递代取")
}
