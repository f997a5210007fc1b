/*
 * Shows a courier dashboard that loads an operations summary from the campus API and lets the
 * courier toggle whether they accept new orders. Loading runs in a LaunchedEffect keyed on the
 * session token and a reload counter, so Refresh and Retry just bump the counter. The toggle runs
 * on a composition-scoped coroutine and replaces the whole summary with the server's reply.
 * `overview`, `loading`, `updating` and `errorMessage` are shared by both paths, and `updating`
 * keeps the controls disabled while a toggle request is in flight.
 */
package com.dralalio.runruncampus

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.launch
import java.util.Locale

/**
 * Shown in grey below the fee cards, so the gross fee figures are not read as the courier's
 * earnings.
 */
const val courierGrossFeeDisclaimer = "订单服务费为已完成订单的用户实付服务费统计，不代表骑手可提现收入；收入分账与结算功能尚未开放。"

/**
 * Labels the action the button would take, not the current state: when already accepting orders it
 * offers going offline.
 */
fun courierAvailabilityAction(acceptingOrders: Boolean): String =
    if (acceptingOrders) "收工" else "上线接单"

/**
 * Money arrives in integer cents; for example, 1234 becomes "¥12.34". Locale.CHINA fixes the
 * decimal separator as a dot.
 */
fun formatCourierMoney(cents: Long): String =
    String.format(Locale.CHINA, "¥%.2f", cents / 100.0)

@Composable
fun CourierWorkbenchScreen(
    padding: PaddingValues,
    session: AppSession,
    onOrders: () -> Unit
) {
    // Rebuilt on every recomposition from the current token, so both API calls always send the
    // latest session's token.
    val authorization = "Bearer ${session.token}"
    val scope = rememberCoroutineScope()
    // Keying these on the token resets the summary and flags when the session changes. The stale
    // courier's data is never shown under a new login.
    var overview by remember(session.token) { mutableStateOf<RemoteCourierOperations?>(null) }
    var loading by remember(session.token) { mutableStateOf(true) }
    var updating by remember(session.token) { mutableStateOf(false) }
    var errorMessage by remember(session.token) { mutableStateOf<String?>(null) }
    // Not keyed on the token; it only needs to change value to restart the effect below.
    var reloadKey by remember { mutableIntStateOf(0) }

    // A change to either key cancels any running load and starts a new one. A failed load keeps
    // the previous overview on screen and adds an error line.
    LaunchedEffect(session.token, reloadKey) {
        // Only show the loading state while no overview has been received yet
        loading = overview == null
        runCatching { CampusApiClient.api.courierOperations(authorization) }
            .onSuccess {
                overview = it
                errorMessage = null
            }
            .onFailure { errorMessage = it.message ?: "经营数据加载失败" }
        // Cleared after both success and failure, so the spinner and the disabled Refresh button
        // never stick.
        loading = false
    }

    LazyColumn(
        modifier = Modifier.fillMaxSize().padding(padding),
        contentPadding = PaddingValues(16.dp),
        verticalArrangement = Arrangement.spacedBy(14.dp)
    ) {
        item {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Column(Modifier.weight(1f)) {
                    Text("骑手工作台", style = MaterialTheme.typography.headlineSmall)
                    Text("你好，${session.displayName}", color = Color.Gray)
                }
                // Disabled during a load or a toggle so a refresh cannot race the availability
                // update.
                TextButton(onClick = { reloadKey += 1 }, enabled = !loading && !updating) { Text("刷新") }
            }
        }
        // The spinner appears only on the first load; later refreshes keep the old figures
        // visible.
        if (loading && overview == null) {
            item {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    CircularProgressIndicator(modifier = Modifier.size(28.dp), strokeWidth = 3.dp)
                    Spacer(Modifier.size(12.dp))
                    Text("正在同步经营数据…", color = Color.Gray)
                }
            }
        }

        overview?.let { data ->
            item {
                Card(
                    colors = CardDefaults.cardColors(
                        containerColor = if (data.acceptingOrders) CampusMint else Color.White
                    ),
                    shape = RoundedCornerShape(20.dp)
                ) {
                    Column(Modifier.fillMaxWidth().padding(18.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
                        Text(
                            if (data.acceptingOrders) "接单中" else "已收工",
                            color = if (data.acceptingOrders) CampusGreen else Color.Gray,
                            style = MaterialTheme.typography.titleLarge
                        )
                        Text(
                            when {
                                // Approval is checked first, so an unapproved courier sees the
                                // certification hint even if `acceptingOrders` is true.
                                !data.courierApproved -> "完成并通过骑手认证后才能上线接单"
                                data.acceptingOrders -> "你可以接取新的待分配订单"
                                else -> "离线期间不能接取新订单，进行中的订单不受影响"
                            },
                            style = MaterialTheme.typography.bodyMedium
                        )
                        // Sends the negation of the state captured in `data` at click time. On
                        // success, the returned summary becomes the new `overview`, which also
                        // refreshes every metric below.
                        Button(
                            onClick = {
                                scope.launch {
                                    // Set before the request so the button disables immediately
                                    // and a second tap cannot send a duplicate toggle.
                                    updating = true
                                    errorMessage = null
                                    runCatching {
                                        CampusApiClient.api.updateCourierAvailability(
                                            authorization,
                                            CourierAvailabilityRequest(!data.acceptingOrders)
                                        )
                                    }
                                        .onSuccess { overview = it }
                                        .onFailure { errorMessage = it.message ?: "接单状态更新失败" }
                                    updating = false
                                }
                            },
                            enabled = data.courierApproved && !updating,
                            modifier = Modifier.fillMaxWidth()
                        ) { Text(if (updating) "更新中…" else courierAvailabilityAction(data.acceptingOrders)) }
                    }
                }
            }
            item {
                Text("订单统计", style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.Bold)
            }
            item {
                // Shows active orders against the cap, for example "2/3" with two orders in
                // progress and a limit of three.
                CourierMetricRow(
                    "待接订单", data.availableOrders.toString(),
                    "进行中 / 上限", "${data.activeOrders}/${data.maxActiveOrders}"
                )
            }
            item {
                CourierMetricRow(
                    "今日完成", data.todayCompletedOrders.toString(),
                    "累计完成", data.totalCompletedOrders.toString()
                )
            }
            // Both fee values go through formatCourierMoney, so a zero total shows as "¥0.00"
            // rather than blank.
            item {
                CourierMetricRow(
                    "今日订单服务费", formatCourierMoney(data.todayGrossServiceFeeCents),
                    "累计订单服务费", formatCourierMoney(data.totalGrossServiceFeeCents)
                )
            }
            item {
                CourierMetricCard(
                    "服务评价",
                    if (data.ratingCount == 0L) "暂无评价" else "${data.averageRating} 分 · ${data.ratingCount} 次",
                    Modifier.fillMaxWidth()
                )
            }
            item { Text(courierGrossFeeDisclaimer, color = Color.Gray, style = MaterialTheme.typography.bodySmall) }
            item {
                OutlinedButton(onClick = onOrders, modifier = Modifier.fillMaxWidth()) { Text("查看我的订单") }
            }
        }
        // Rendered after the data section, so a toggle or refresh error appears below the existing
        // figures.
        errorMessage?.let {
            item {
                Text(it, color = MaterialTheme.colorScheme.error)
                // Retry is offered only when nothing has loaded yet. Once data exists, the
                // header's Refresh button serves the same purpose.
                if (overview == null) TextButton(onClick = { reloadKey += 1 }) { Text("重新加载") }
            }
        }
    }
}

/**
 * Places two metric cards side by side. Giving each weight(1f) splits the row width evenly
 * regardless of text length.
 */
@Composable
private fun CourierMetricRow(
    firstLabel: String,
    firstValue: String,
    secondLabel: String,
    secondValue: String
) {
    Row(horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.Top) {
        CourierMetricCard(firstLabel, firstValue, Modifier.weight(1f))
        CourierMetricCard(secondLabel, secondValue, Modifier.weight(1f))
    }
}

/**
 * The caller supplies the sizing modifier: weight inside CourierMetricRow, and fillMaxWidth for
 * the standalone rating card.
 */
@Composable
private fun CourierMetricCard(label: String, value: String, modifier: Modifier) {
    Card(modifier = modifier, colors = CardDefaults.cardColors(containerColor = Color.White)) {
        Column(Modifier.padding(15.dp), verticalArrangement = Arrangement.spacedBy(5.dp)) {
            Text(label, color = Color.Gray, style = MaterialTheme.typography.labelMedium)
            Text(value, style = MaterialTheme.typography.titleMedium)
        }
    }
}
