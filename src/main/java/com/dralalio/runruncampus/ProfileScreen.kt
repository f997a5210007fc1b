/*
 * Builds the profile tab from an AppSession: a header with name, phone and role, a rating card for
 * couriers only, two cards of menu rows, and a logout button. ProfileScreen chooses the rows for
 * each role and passes click callbacks to SettingsCard keyed by row title, so titles in a row list
 * must match the action map keys exactly. The courier rating is fetched through CampusApiClient
 * into local state, and a failed request leaves that state null.
 */
package com.dralalio.runruncampus

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Campaign
import androidx.compose.material.icons.filled.ConfirmationNumber
import androidx.compose.material.icons.filled.HelpOutline
import androidx.compose.material.icons.filled.LocationOn
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.PhotoCamera
import androidx.compose.material.icons.filled.Security
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.unit.dp

@Composable
fun ProfileScreen(
    padding: PaddingValues,
    session: AppSession,
    onAddresses: () -> Unit,
    onMessages: () -> Unit,
    onCoupons: () -> Unit,
    onFeedback: () -> Unit,
    onCourierCertification: () -> Unit,
    onSecuritySessions: () -> Unit,
    onCredit: () -> Unit,
    onPrivacy: () -> Unit,
    onLogout: () -> Unit,
) {
    // The state is keyed on session.token, so a new token resets it to null and the card shows
    // loading text instead of the previous account's score.
    var courierRating by remember(session.token) { mutableStateOf<RemoteCourierRating?>(null) }
    // The effect restarts when token or role changes and is cancelled when the screen leaves
    // composition. The early return means non-courier sessions never call the rating endpoint.
    LaunchedEffect(session.token, session.role) {
        if (session.role != AccountRole.COURIER) return@LaunchedEffect
        // Exceptions from the call are caught and only success writes the state, so on failure the
        // card keeps showing its loading text.
        runCatching {
            CampusApiClient.api.courierRating("Bearer ${session.token}")
        }.onSuccess { courierRating = it }
    }
    LazyColumn(
        modifier = Modifier.fillMaxSize().padding(padding),
        contentPadding = PaddingValues(16.dp),
        verticalArrangement = Arrangement.spacedBy(18.dp),
    ) {
        item { Text("我的", style = MaterialTheme.typography.headlineSmall) }
        item { ProfileHeader(session) }
        // The rating card is an extra list item only for couriers, so the item count differs by
        // role.
        if (session.role == AccountRole.COURIER) item {
            Card(colors = CardDefaults.cardColors(containerColor = Color.White)) {
                Column(Modifier.fillMaxWidth().padding(17.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
                    Text("骑手评分", style = MaterialTheme.typography.titleMedium)
                    // The delegated state is copied to a local val so the when branches can
                    // smart-cast it to non-null.
                    val rating = courierRating
                    when {
                        rating == null -> Text("正在读取评分…", color = Color.Gray)
                        // Zero ratings are checked before the average, so a courier with no
                        // reviews sees a placeholder rather than a score.
                        rating.ratingCount == 0L -> Text("暂无订单评价", color = Color.Gray)
                        else -> {
                            // averageScore is printed as is, with no rounding applied here.
                            Text("${rating.averageScore} / 5.0", color = CampusGreen, style = MaterialTheme.typography.headlineSmall)
                            Text("共 ${rating.ratingCount} 条评价", color = Color.Gray, style = MaterialTheme.typography.bodySmall)
                        }
                    }
                }
            }
        }
        item { Text("订单与履约", style = MaterialTheme.typography.titleLarge) }
        item {
            // Rows and actions use the same role checks. A customer gets five rows (address,
            // messages, credit, devices, coupons); a courier gets four (certification, messages,
            // credit, devices), and every one of them has an action.
            SettingsCard(
                buildList {
                    if (session.role == AccountRole.CUSTOMER) add(Icons.Filled.LocationOn to "我的地址")
                    if (session.role == AccountRole.COURIER) add(Icons.Filled.Person to "骑手认证")
                    add(Icons.Filled.Campaign to "订单消息")
                    add(Icons.Filled.Security to "我的信用")
                    // Two rows share the Security icon; only titles key the action map.
                    add(Icons.Filled.Security to "登录设备")
                    if (session.role == AccountRole.CUSTOMER) add(Icons.Filled.ConfirmationNumber to "优惠券")
                },
                buildMap {
                    if (session.role == AccountRole.CUSTOMER) put("我的地址", onAddresses)
                    if (session.role == AccountRole.COURIER) put("骑手认证", onCourierCertification)
                    put("订单消息", onMessages)
                    put("我的信用", onCredit)
                    put("登录设备", onSecuritySessions)
                    if (session.role == AccountRole.CUSTOMER) put("优惠券", onCoupons)
                },
            )
        }
        item { Text("安全与支持", style = MaterialTheme.typography.titleLarge) }
        item {
            // Only the last two of these four rows have entries in the map, so the first two are
            // shown but do nothing when tapped.
            SettingsCard(
                listOf(
                    Icons.Filled.PhotoCamera to "取餐拍照核验",
                    Icons.Filled.HelpOutline to "异常订单处理",
                    Icons.Filled.HelpOutline to "帮助与反馈",
                    Icons.Filled.Security to "隐私政策与账号注销",
                ),
                mapOf(
                    "帮助与反馈" to onFeedback,
                    "隐私政策与账号注销" to onPrivacy,
                ),
            )
        }
        item {
            // The callback is passed straight through; clearing the session is left to the caller.
            Button(onClick = onLogout, modifier = Modifier.fillMaxWidth()) { Text("退出登录") }
        }
    }
}

@Composable
private fun ProfileHeader(session: AppSession) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        // The background is drawn before the inner padding, so the 58dp lime circle holds a glyph
        // area of 58 − 2×14 = 30dp.
        Icon(Icons.Filled.Person, null, Modifier.size(58.dp).background(CampusLime, CircleShape).padding(14.dp), tint = CampusInk)
        Spacer(Modifier.width(14.dp))
        Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
            Text(session.displayName, style = MaterialTheme.typography.titleMedium)
            Text(session.phone, color = Color.Gray, style = MaterialTheme.typography.bodySmall)
            // Any role other than COURIER is labelled as a user account.
            Text(if (session.role == AccountRole.COURIER) "骑手账号" else "用户账号", color = CampusGreen, style = MaterialTheme.typography.labelLarge)
        }
    }
}

@Composable
private fun SettingsCard(items: List<Pair<ImageVector, String>>, clickActions: Map<String, () -> Unit> = emptyMap()) {
    Card(colors = CardDefaults.cardColors(containerColor = Color.White)) {
        Column {
            items.forEachIndexed { index, (icon, title) ->
                // Rows without an action are shown but not clickable
                val enabled = title in clickActions
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .clickable(enabled = enabled) { clickActions[title]?.invoke() }
                        .padding(17.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Icon(icon, null, tint = CampusGreen)
                    Spacer(Modifier.width(14.dp))
                    Text(title, Modifier.weight(1f))
                    Text("›", color = Color.Gray, style = MaterialTheme.typography.titleLarge)
                }
                // Dividers go only between rows: with four items lastIndex is 3, so dividers
                // follow indices 0, 1 and 2.
                if (index < items.lastIndex) HorizontalDivider(color = Color(0xFFE5E8E4))
            }
        }
    }
}
