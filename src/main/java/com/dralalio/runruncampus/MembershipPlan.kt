/*
 * Holds one membership tier: its trip count, price, note and display accent colour.
 */
package com.dralalio.runruncampus

import androidx.compose.ui.graphics.Color

data class MembershipPlan(
    val title: String,
    val trips: Int,
    val price: Int,
    val note: String,
    val accent: Color
)
