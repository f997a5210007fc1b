/*
 * Renders the home tab, or hands the whole screen to CourierWorkbenchScreen for couriers. For
 * other roles it runs three keyed effects: one fetches business hours, one polls active orders
 * every 15 seconds, and one loads the monthly card for customers only. Their results land in
 * per-token state that the header row, ActiveOrderCard and MembershipPromo read. Every retry
 * button bumps one shared counter that restarts all three effects. selectHomeActiveOrder picks
 * which order to show, and homeOrderStatusLabel turns its status into a label.
 */
package com.dralalio.runruncampus

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ChevronRight
import androidx.compose.material.icons.filled.DeliveryDining
import androidx.compose.material.icons.filled.LocalShipping
import androidx.compose.material.icons.filled.LocationOn
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.delay

/**
 * Both tiles carry a pickup kind, so tapping either calls onCreate with that kind.
 */
val homeServices = listOf(
    ServiceTile("外卖代取", "¥2 起", Icons.Filled.DeliveryDining, CampusLime, PickupKind.TAKEOUT),
    ServiceTile("快递代取", "¥1 起", Icons.Filled.LocalShipping, CampusMint, PickupKind.PACKAGE),
)

@Composable
fun HomeScreen(
    padding: PaddingValues,
    session: AppSession,
    refreshRevision: Int,
    onCreate: (PickupKind) -> Unit,
    onOrders: () -> Unit,
    onOpenOrder: (Long) -> Unit,
    onMembership: () -> Unit,
) {
    // Returning here skips every state holder and effect below, so none of the loading below ever
    // runs for a courier session.
    if (session.role == AccountRole.COURIER) { CourierWorkbenchScreen(padding, session, onOrders); return }
    // Keying on session.token resets this state to its initial values when the user signs in again
    // with a new token, so one account's order or card never shows under another.
    var activeOrder by remember(session.token) { mutableStateOf<RemoteOrder?>(null) }
    var activeMembership by remember(session.token) { mutableStateOf<RemoteActiveMembership?>(null) }
    var ordersLoading by remember(session.token) { mutableStateOf(true) }
    // Starts as loading only for customers, because the membership effect returns early for other
    // roles and would never clear this flag.
    var membershipLoading by remember(session.token) { mutableStateOf(session.role == AccountRole.CUSTOMER) }
    var ordersError by remember(session.token) { mutableStateOf<String?>(null) }
    var membershipError by remember(session.token) { mutableStateOf<String?>(null) }
    var businessHours by remember(session.token) { mutableStateOf<String?>(null) }
    var businessHoursError by remember(session.token) { mutableStateOf(false) }
    // This is not keyed by token and only ever grows; it is a key of all three effects, so a
    // single retry reloads hours, orders and membership together.
    var retryRevision by remember { mutableIntStateOf(0) }

    // This runs once per key change. On failure it keeps the last loaded hours, so the header
    // keeps showing them instead of the unavailable text.
    LaunchedEffect(session.token, refreshRevision, retryRevision) {
        runCatching { CampusApiClient.api.serviceConfiguration() }
            .onSuccess {
                businessHours = it.businessHours
                businessHoursError = false
            }
            .onFailure { if (it is CancellationException) throw it; businessHoursError = true }
    }

    LaunchedEffect(session.token, refreshRevision, retryRevision) {
        // The loop ends only when the effect is cancelled, either by a key change or by leaving
        // composition; delay is where that cancellation normally arrives.
        while (true) {
            // Set on every pass, so ActiveOrderCard briefly shows its syncing text every 15
            // seconds even while an order is already loaded.
            ordersLoading = true
            runCatching { CampusApiClient.api.activeOrders("Bearer ${session.token}") }
                .onSuccess {
                    activeOrder = selectHomeActiveOrder(it)
                    ordersError = null
                }
                .onFailure {
                    if (it is CancellationException) throw it
                    activeOrder = null
                    // The fallback text covers exceptions that carry no message, so the card's
                    // error branch still receives a non-null string.
                    ordersError = it.message ?: "订单加载失败"
                }
            ordersLoading = false
            delay(15_000)
        }
    }

    // Role is a key so that a role change reruns this effect and lets the guard below decide
    // again.
    LaunchedEffect(session.token, session.role, refreshRevision, retryRevision) {
        if (session.role != AccountRole.CUSTOMER) return@LaunchedEffect
        membershipLoading = true
        runCatching { CampusApiClient.api.membership("Bearer ${session.token}") }
            .onSuccess {
                activeMembership = it.active
                membershipError = null
            }
            .onFailure {
                if (it is CancellationException) throw it
                activeMembership = null
                membershipError = it.message ?: "月卡加载失败"
            }
        // This is reached only after success or a non-cancellation failure, so a cancelled load
        // leaves the flag for the restarted effect to set.
        membershipLoading = false
    }

    LazyColumn(Modifier.fillMaxWidth().padding(padding), contentPadding = PaddingValues(16.dp), verticalArrangement = Arrangement.spacedBy(18.dp)) {
        // The right-hand text prefers loaded hours, then the unavailable text if the last fetch
        // failed, otherwise the still-querying text.
        item { Row(verticalAlignment = Alignment.CenterVertically) { Icon(Icons.Filled.LocationOn, null, tint = CampusGreen); Spacer(Modifier.width(6.dp)); Text("东门取餐站 · 服务时间", color = CampusGreen, style = MaterialTheme.typography.labelLarge); Spacer(Modifier.weight(1f)); Text(businessHours ?: if (businessHoursError) "暂不可用" else "查询中…", color = Color.Gray, style = MaterialTheme.typography.labelMedium) } }
        item {
            val isCourier = session.role == AccountRole.COURIER
            HeroCard(if (isCourier) "有新的代取订单？" else "外卖到了？", if (isCourier) "接单后替同学跑最后一段" else "我们替你跑最后一段", if (isCourier) "查看订单" else "马上代取") { if (isCourier) onOrders() else onCreate(PickupKind.TAKEOUT) }
        }
        item {
            ActiveOrderCard(
                order = activeOrder,
                loading = ordersLoading,
                errorMessage = ordersError,
                role = session.role,
                onOpenOrder = onOpenOrder,
                onOrders = onOrders,
                onRetry = { retryRevision++ },
            )
        }
        item { Text("快捷服务", style = MaterialTheme.typography.titleMedium) }
        // A vertical grid nested inside a LazyColumn needs a bounded height or Compose rejects it;
        // 104dp fits the single row that two tiles in two columns make.
        item { LazyVerticalGrid(GridCells.Fixed(2), Modifier.height(104.dp), verticalArrangement = Arrangement.spacedBy(10.dp), horizontalArrangement = Arrangement.spacedBy(10.dp)) { items(homeServices) { HomeServiceItem(it, session, onCreate) } } }
        if (session.role == AccountRole.CUSTOMER) {
            // The trailing lambda is onRetry; it shares the same counter, so it also reloads hours
            // and orders.
            item { MembershipPromo(activeMembership, membershipLoading, membershipError, onMembership) {
                retryRevision++
            } }
        }
    }
}

/**
 * Only the action pill at the bottom responds to taps, not the whole gradient card.
 */
@Composable
private fun HeroCard(title: String, subtitle: String, actionLabel: String, onAction: () -> Unit) =
    Box(Modifier.fillMaxWidth().clip(RoundedCornerShape(26.dp)).background(Brush.linearGradient(listOf(CampusInk, CampusGreen))).padding(22.dp)) {
        Column(verticalArrangement = Arrangement.spacedBy(7.dp)) {
            Text(title, color = Color.White, style = MaterialTheme.typography.titleSmall)
            Text(subtitle, color = Color.White, fontSize = 25.sp)
            Text("订单状态可追踪 · 取送均需拍照", color = Color.White.copy(alpha = .75f), style = MaterialTheme.typography.bodySmall)
            Spacer(Modifier.height(6.dp))
            Text("$actionLabel  →", Modifier.clip(RoundedCornerShape(22.dp)).background(CampusLime).clickable(onClick = onAction).padding(horizontal = 16.dp, vertical = 11.dp), color = CampusInk, style = MaterialTheme.typography.labelLarge)
        }
    }

/**
 * A tile without a pickup kind opens nothing; couriers never reach the tiles (see HomeScreen).
 */
@Composable
private fun HomeServiceItem(tile: ServiceTile, session: AppSession, onCreate: (PickupKind) -> Unit) =
    Column(
        Modifier.fillMaxWidth().clip(RoundedCornerShape(20.dp)).background(tile.color)
            .clickable { tile.pickupKind?.let(onCreate) }
            .padding(14.dp),
        verticalArrangement = Arrangement.spacedBy(4.dp),
    ) {
        Icon(tile.icon, null, Modifier.size(24.dp), CampusInk)
        Text(tile.label, color = CampusInk, style = MaterialTheme.typography.titleSmall)
        Text(tile.price, color = CampusGreen, style = MaterialTheme.typography.labelMedium)
    }

/**
 * Shows one state, chosen in a fixed order: loading, then error, then no order, then the order
 * itself. The card is clickable only when an order is present.
 */
@Composable
private fun ActiveOrderCard(
    order: RemoteOrder?,
    loading: Boolean,
    errorMessage: String?,
    role: AccountRole,
    onOpenOrder: (Long) -> Unit,
    onOrders: () -> Unit,
    onRetry: () -> Unit,
) {
    Card(
        Modifier
            .fillMaxWidth()
            .clickable(enabled = order != null) { order?.let { onOpenOrder(it.id) } },
        colors = CardDefaults.cardColors(containerColor = Color.White),
    ) {
        Column(Modifier.padding(18.dp), verticalArrangement = Arrangement.spacedBy(9.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(
                    "进行中",
                    Modifier
                        .clip(RoundedCornerShape(14.dp))
                        .background(CampusMint)
                        .padding(horizontal = 10.dp, vertical = 5.dp),
                    color = CampusGreen,
                    style = MaterialTheme.typography.labelMedium,
                )
                Spacer(Modifier.weight(1f))
                // The status badge depends only on order, so during a poll refresh it keeps
                // showing the previous order's status while the body shows the syncing text.
                if (order != null) {
                    Text(homeOrderStatusLabel(order.status), color = CampusGreen, style = MaterialTheme.typography.labelLarge)
                }
            }
            when {
                loading -> {
                    Text("正在同步订单…", color = Color.Gray)
                }
                // An error is checked before the empty case, and the orders effect clears
                // activeOrder on failure, so a failed load shows the retry button rather than "no
                // order".
                errorMessage != null -> {
                    Text("订单暂时无法加载", style = MaterialTheme.typography.titleMedium)
                    Text(errorMessage, color = MaterialTheme.colorScheme.error, style = MaterialTheme.typography.bodySmall)
                    TextButton(onClick = onRetry) { Text("重新加载") }
                }
                order == null -> {
                    Text("暂无进行中订单", style = MaterialTheme.typography.titleMedium)
                    Text(
                        if (role == AccountRole.COURIER) "可前往订单页查看待接订单" else "发布代取后，最新进度会显示在这里",
                        color = Color.Gray,
                        style = MaterialTheme.typography.bodySmall,
                    )
                    // This button appears only in the empty state; in the order state the whole
                    // card opens the order via onOpenOrder.
                    TextButton(onClick = onOrders) { Text("查看订单") }
                }
                else -> {
                    Text(order.merchant, style = MaterialTheme.typography.titleMedium)
                    Text("${order.pickupLocation} → ${order.destination}", color = Color.Gray, style = MaterialTheme.typography.bodySmall)
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Text("订单 ${order.orderNo}", color = Color.Gray, style = MaterialTheme.typography.bodySmall)
                        Spacer(Modifier.weight(1f))
                        Icon(Icons.Filled.ChevronRight, contentDescription = "查看订单进度", tint = Color.Gray)
                    }
                    // The rider line appears only once the order carries a courier name.
                    order.courierName?.let { Text("骑手：$it", color = Color.Gray, style = MaterialTheme.typography.bodySmall) }
                }
            }
        }
    }
}

/**
 * The whole row opens the membership page. The body picks loading, then error with a retry button,
 * then the active card, then the not-subscribed text.
 */
@Composable
private fun MembershipPromo(
    membership: RemoteActiveMembership?,
    loading: Boolean,
    errorMessage: String?,
    onClick: () -> Unit,
    onRetry: () -> Unit,
) = Row(
    Modifier.fillMaxWidth().clip(RoundedCornerShape(24.dp)).background(CampusGreen).clickable(onClick = onClick).padding(20.dp),
    verticalAlignment = Alignment.CenterVertically,
) {
    Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(5.dp)) {
        Text("学生月卡", color = Color.White, style = MaterialTheme.typography.titleMedium)
        when {
            loading -> Text("正在同步月卡…", color = Color.White.copy(alpha = .8f), style = MaterialTheme.typography.bodySmall)
            errorMessage != null -> {
                Text("月卡暂时无法加载", color = Color.White.copy(alpha = .8f), style = MaterialTheme.typography.bodySmall)
                TextButton(onClick = onRetry) { Text("重新加载") }
            }
            membership != null -> {
                Text(membership.planTitle, color = Color.White.copy(alpha = .8f), style = MaterialTheme.typography.bodySmall)
                // take(10) keeps at most the first ten characters of expiresAt, and a shorter
                // string is shown whole.
                Text(
                    "剩余 ${membership.remainingTrips} / ${membership.totalTrips} 次 · 有效期至 ${membership.expiresAt.take(10)}",
                    color = CampusLime,
                    style = MaterialTheme.typography.labelLarge,
                )
            }
            else -> {
                Text("当前未开通月卡", color = Color.White.copy(alpha = .8f), style = MaterialTheme.typography.bodySmall)
                Text("查看可选套餐", color = CampusLime, style = MaterialTheme.typography.labelLarge)
            }
        }
    }
    Icon(Icons.Filled.LocalShipping, null, Modifier.size(42.dp), CampusLime)
}

/**
 * Returns the first order, in list order, whose status is one of the four in-progress ones;
 * completed and cancelled orders are skipped. For example, [COMPLETED, ACCEPTED,
 * PENDING_ASSIGNMENT] yields the ACCEPTED order. An empty list or no match yields null, which the
 * card shows as no active order.
 */
fun selectHomeActiveOrder(orders: List<RemoteOrder>): RemoteOrder? = orders.firstOrNull {
    it.status == RemoteOrderStatus.PENDING_ASSIGNMENT ||
        it.status == RemoteOrderStatus.PENDING_REASSIGNMENT ||
        it.status == RemoteOrderStatus.ACCEPTED ||
        it.status == RemoteOrderStatus.PICKED_UP
}

/**
 * This when is an expression over an enum with no else branch, so adding a status constant makes
 * this fail to compile until a label is added.
 */
internal fun homeOrderStatusLabel(status: RemoteOrderStatus): String = when (status) {
    RemoteOrderStatus.PENDING_ASSIGNMENT -> "等待接单"
    RemoteOrderStatus.PENDING_REASSIGNMENT -> "等待运营改派"
    RemoteOrderStatus.ACCEPTED -> "骑手已接单"
    RemoteOrderStatus.PICKED_UP -> "配送中"
    RemoteOrderStatus.COMPLETED -> "已送达"
    RemoteOrderStatus.CANCELLED -> "已取消"
}
