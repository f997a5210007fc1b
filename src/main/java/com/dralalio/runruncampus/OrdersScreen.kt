/*
 * Renders an order-tracking screen as one scrolling column: a heading, a canvas-drawn campus map,
 * a rider summary card, a pickup-proof card and a three-step delivery timeline. Only the two cards
 * read the CampusOrder built in LegacyOrdersScreen; the map labels, distance, times and timeline
 * steps are fixed literals. Each section is its own LazyColumn item, so the 18dp spacing falls
 * between sections and not inside them.
 */
package com.dralalio.runruncampus

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.DirectionsBike
import androidx.compose.material.icons.filled.ShoppingBag
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.PathEffect
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.unit.dp

@Composable
fun LegacyOrdersScreen(padding: PaddingValues) {
    // Not wrapped in remember, so each recomposition of this function builds a new CampusOrder.
    // That one instance is passed to both DeliverySummary and PickupProof, so they show the same
    // order.
    val order = CampusOrder()
    // The caller's padding is applied to the list bounds first. The 16dp contentPadding then
    // insets the items inside that area.
    LazyColumn(
        modifier = Modifier.fillMaxSize().padding(padding),
        contentPadding = PaddingValues(16.dp),
        verticalArrangement = Arrangement.spacedBy(18.dp),
    ) {
        item { Text("订单追踪", style = MaterialTheme.typography.headlineMedium) }
        item { Text("实时查看骑手位置", color = Color.Gray, style = MaterialTheme.typography.bodyMedium) }
        item { CampusMap() }
        item { DeliverySummary(order) }
        item { PickupProof(order) }
        item { DeliveryTimeline() }
    }
}

@Composable
internal fun CampusMap() {
    Box(
        Modifier
            .fillMaxWidth()
            .height(270.dp)
            .clip(RoundedCornerShape(26.dp))
            .background(CampusMint.copy(alpha = 0.4f)),
    ) {
        // The 26dp padding shrinks the canvas, so size below is the inset area and every route
        // coordinate is a fraction of it. For example, on a 300 by 218 canvas the route starts at
        // (24, 178.76) and ends at (276, 26.16).
        Canvas(Modifier.fillMaxSize().padding(26.dp)) {
            val route = Path().apply {
                moveTo(size.width * 0.08f, size.height * 0.82f)
                // The first cubic bends from the lower-left start up to a join at (0.62, 0.40).
                // The next cubic continues from that join toward the upper-right end.
                cubicTo(size.width * 0.28f, size.height * 0.62f, size.width * 0.45f, size.height * 0.84f, size.width * 0.62f, size.height * 0.40f)
                cubicTo(size.width * 0.74f, size.height * 0.18f, size.width * 0.83f, size.height * 0.22f, size.width * 0.92f, size.height * 0.12f)
            }
            // Stroke width and dash lengths are raw pixels, not dp, so they look thinner on denser
            // screens. Each dash is 16px long with a 14px gap.
            drawPath(route, CampusGreen, style = Stroke(9f, cap = StrokeCap.Round, join = StrokeJoin.Round, pathEffect = PathEffect.dashPathEffect(floatArrayOf(16f, 14f))))
            // Uses the same fractions as moveTo, so this marker sits on the route's start point.
            drawCircle(CampusLime, 16f, Offset(size.width * 0.08f, size.height * 0.82f))
            // Matches the final cubicTo end point, so this marker sits on the destination end of
            // the route.
            drawCircle(Color.White, 16f, Offset(size.width * 0.92f, size.height * 0.12f))
        }
        // The index picks one of six Box alignments. Any label past the sixth would also fall into
        // the else branch and overlap the bottom-end label.
        listOf("1号楼", "2号楼", "3号楼", "4号楼", "5号楼", "6号楼").forEachIndexed { index, text ->
            val alignment = when (index) {
                0 -> Alignment.TopStart
                1 -> Alignment.TopCenter
                2 -> Alignment.TopEnd
                3 -> Alignment.BottomStart
                4 -> Alignment.BottomCenter
                else -> Alignment.BottomEnd
            }
            Text(text, Modifier.align(alignment).padding(18.dp), color = CampusGreen, style = MaterialTheme.typography.labelSmall)
        }
        // The rider marker is centred in the Box on its own. It is not placed on the drawn route.
        Column(Modifier.align(Alignment.Center), horizontalAlignment = Alignment.CenterHorizontally) {
            // Padding comes after clip and background, so it shrinks the glyph inside the filled
            // 34dp circle instead of enlarging the circle.
            Icon(Icons.Filled.DirectionsBike, null, Modifier.size(34.dp).clip(CircleShape).background(CampusLime).padding(5.dp), tint = CampusInk)
            Text("距离你 280m", Modifier.background(Color.White, RoundedCornerShape(12.dp)).padding(horizontal = 8.dp, vertical = 4.dp), color = CampusInk, style = MaterialTheme.typography.labelSmall)
        }
    }
}

@Composable
private fun DeliverySummary(order: CampusOrder) {
    Card(colors = CardDefaults.cardColors(containerColor = Color.White)) {
        Row(Modifier.fillMaxWidth().padding(18.dp), verticalAlignment = Alignment.CenterVertically) {
            // weight(1f) makes the text column take all leftover width, which pushes the bike icon
            // to the row's end.
            Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(5.dp)) {
                Text("骑手正在赶来", style = MaterialTheme.typography.titleMedium)
                Text("预计 ${order.etaMinutes} 分钟到达 · ${order.destination}", color = Color.Gray, style = MaterialTheme.typography.bodySmall)
            }
            Icon(Icons.Filled.DirectionsBike, null, Modifier.size(34.dp), tint = CampusGreen)
        }
    }
}

@Composable
private fun PickupProof(order: CampusOrder) {
    Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
        Text("已取餐凭证", style = MaterialTheme.typography.titleMedium)
        Card(colors = CardDefaults.cardColors(containerColor = Color.White)) {
            Row(Modifier.padding(16.dp), verticalAlignment = Alignment.CenterVertically) {
                // The 18dp padding on each side of the 72dp tile leaves a 36dp glyph centred on
                // the coloured rounded square.
                Icon(Icons.Filled.ShoppingBag, null, Modifier.size(72.dp).clip(RoundedCornerShape(18.dp)).background(CampusLime).padding(18.dp), tint = CampusInk)
                Spacer(Modifier.width(14.dp))
                Column(verticalArrangement = Arrangement.spacedBy(5.dp)) {
                    Text("${order.merchant} · #${order.code}", style = MaterialTheme.typography.titleSmall)
                    Text("代取员已在东门核对订单，并拍照回传。", color = Color.Gray, style = MaterialTheme.typography.bodySmall)
                    Text("12:34", color = CampusGreen, style = MaterialTheme.typography.labelLarge)
                }
            }
        }
    }
}

@Composable
internal fun DeliveryTimeline() {
    Column(verticalArrangement = Arrangement.spacedBy(14.dp)) {
        Text("配送进度", style = MaterialTheme.typography.titleMedium)
        // Each pair holds a step label and its time text. Both are shown as given, and index alone
        // decides each step's badge style.
        listOf("骑手已接单" to "12:22", "已在东门取到" to "12:34", "正在送往3号楼" to "预计 12:40").forEachIndexed { index, item ->
            Row(verticalAlignment = Alignment.CenterVertically) {
                // Indices 0 and 1 get the completed style; index 2, the last step, gets the dark
                // active style.
                Box(Modifier.size(28.dp).clip(CircleShape).background(if (index < 2) CampusMint else CampusInk), contentAlignment = Alignment.Center) {
                    // The literal "3" matches the step number only because the active step is the
                    // third entry in the list.
                    Text(if (index < 2) "✓" else "3", color = if (index < 2) CampusGreen else CampusLime, style = MaterialTheme.typography.labelLarge)
                }
                Spacer(Modifier.width(13.dp))
                Column {
                    Text(item.first, style = MaterialTheme.typography.bodyLarge)
                    Text(item.second, color = Color.Gray, style = MaterialTheme.typography.bodySmall)
                }
            }
        }
    }
}
