/*
 * Holds one tile's display data; price is ready-made text, and pickupKind is null unless set.
 */
package com.dralalio.runruncampus

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector

data class ServiceTile(
    val label: String,
    val price: String,
    val icon: ImageVector,
    val color: Color,
    val pickupKind: PickupKind? = null
)
