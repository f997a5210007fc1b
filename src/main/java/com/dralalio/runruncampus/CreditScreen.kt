/*
 * Shows the signed-in user's credit screen. A launched effect fetches the credit profile using the
 * session token. The lazy list then renders one of three states: a loading line, an error with a
 * retry button, or the score card followed by the event history. Three remembered values hold the
 * state, and bumping the retry counter re-runs the fetch. Private helpers turn risk levels, event
 * types, signed deltas and ISO instants into display text.
 */
package com.dralalio.runruncampus

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import java.time.Instant
import java.time.ZoneId
import java.time.format.DateTimeFormatter

/**
 * Exhaustive over the three risk levels, so adding a level to the enum fails to compile until a
 * label is added here.
 */
fun creditRiskLabel(level: RemoteCreditRiskLevel): String = when (level) {
    RemoteCreditRiskLevel.NORMAL -> "正常"
    RemoteCreditRiskLevel.WATCH -> "关注"
    RemoteCreditRiskLevel.HIGH_RISK -> "高风险"
}

/**
 * Only positive values get an explicit plus: 5 gives "+5", -3 gives "-3" through toString, and 0
 * gives "0" with no sign.
 */
fun creditDeltaLabel(delta: Int): String = if (delta > 0) "+$delta" else delta.toString()

@Composable
fun CreditScreen(padding: PaddingValues, session: AppSession, onBack: () -> Unit) {
    // While both profile and error are null, the list shows the loading line.
    var profile by remember { mutableStateOf<RemoteCreditProfile?>(null) }
    var error by remember { mutableStateOf<String?>(null) }
    var retry by remember { mutableStateOf(0) }
    // Keyed on token and retry, so the fetch restarts when the session token changes or the retry
    // button bumps the counter.
    LaunchedEffect(session.token, retry) {
        // Clearing the error first means a retry without a loaded profile falls back to the
        // loading line until the new result arrives.
        error = null
        // A failure keeps any earlier profile and stores the message from apiMessage, passing the
        // fallback text shown here.
        runCatching { CampusApiClient.api.myCredit("Bearer ${session.token}") }
            .onSuccess { profile = it }
            .onFailure { error = it.apiMessage("信用记录加载失败，请稍后重试") }
    }
    LazyColumn(
        modifier = Modifier.fillMaxSize().padding(padding),
        contentPadding = PaddingValues(16.dp),
        verticalArrangement = Arrangement.spacedBy(14.dp),
    ) {
        item { TextButton(onClick = onBack) { Text("返回") } }
        item { DashboardPanel("跑跑", "信用分", listOf(CampusLime, CampusOrange, CampusOrchid, CampusSky)) }
        if (profile == null && error == null) item { Text("加载中...", color = Color.Gray) }
        error?.let { message ->
            item {
                Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    Text(message, color = MaterialTheme.colorScheme.error)
                    // Changing retry changes an effect key, which cancels nothing running and
                    // relaunches the request.
                    Button(onClick = { retry += 1 }) { Text("重试") }
                }
            }
        }
        profile?.let { current ->
            item {
                Card(colors = CardDefaults.cardColors(containerColor = CampusInk)) {
                    Column(Modifier.fillMaxWidth().padding(20.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
                        Text("信用分", color = Color.White.copy(alpha = 0.72f))
                        Text(current.score.toString(), style = MaterialTheme.typography.displayMedium, color = Color.White)
                        Text("信用状态：${creditRiskLabel(current.riskLevel)}", color = CampusLime)
                        // Shown only for a positive count, so zero or negative counts add no line.
                        if (current.pendingSignals > 0) Text("有 ${current.pendingSignals} 条风险提示待平台人工核实，核实前不会扣分。", color = Color.White)
                    }
                }
            }
            item { CosmicSectionTitle("信用记录") }
            item { Text("每一笔变动都绑定成绩记录或管理员调整，申诉结果只会生成可追溯补偿。", color = Color.Gray) }
            if (current.events.isEmpty()) {
                item { Text("暂无信用分变动。", color = Color.Gray) }
            } else {
                // Rows are keyed by event id, and LazyColumn rejects duplicate keys, so ids must
                // be unique within the list.
                items(current.events, key = { it.id }) { event -> CreditEventCard(event) }
                // Appears when the server total exceeds the events returned; for example, 20
                // events with a total of 57 shows both counts.
                if (current.totalElements > current.events.size) {
                    item {
                        Text("当前显示最近 ${current.events.size} 条，共 ${current.totalElements} 条。", color = Color.Gray)
                    }
                }
            }
        }
    }
}

@Composable
private fun CreditEventCard(event: RemoteCreditEvent) {
    Card(colors = CardDefaults.cardColors(containerColor = Color.White)) {
        Column(Modifier.fillMaxWidth().padding(16.dp), verticalArrangement = Arrangement.spacedBy(5.dp)) {
            Text(
                creditDeltaLabel(event.delta),
                color = if (event.delta < 0) MaterialTheme.colorScheme.error else CampusGreen,
                style = MaterialTheme.typography.headlineSmall,
            )
            Text(event.reason)
            Text("变动后 ${event.balanceAfter} 分 · ${event.type.creditEventTypeLabel()}", color = Color.Gray)
            Text("处理人：${event.operatorName} · ${formatCreditTime(event.createdAt)}", color = Color.Gray)
        }
    }
}

private fun RemoteCreditEventType.creditEventTypeLabel(): String = when (this) {
    RemoteCreditEventType.RISK_CONFIRMED -> "风险核实"
    RemoteCreditEventType.ADMIN_ADJUSTMENT -> "人工调整"
    RemoteCreditEventType.REVERSAL -> "撤销更正"
}

/**
 * Parses the string as an ISO-8601 instant and formats it in the device's default time zone. Any
 * parse failure returns the raw string unchanged instead of throwing.
 */
private fun formatCreditTime(value: String): String = runCatching {
    DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm").withZone(ZoneId.systemDefault()).format(Instant.parse(value))
}.getOrDefault(value)

@Composable
private fun DashboardPanel(title: String, subtitle: String, colors: List<Color>) =
    Column(Modifier.fillMaxWidth().clip(RoundedCornerShape(26.dp)).background(Brush.linearGradient(colors)).padding(22.dp)) {
        Text(title, color = CampusInk, style = MaterialTheme.typography.titleSmall)
        Text(subtitle, color = CampusInk, style = MaterialTheme.typography.headlineMedium)
    }

@Composable
private fun CosmicSectionTitle(title: String) = Text(title, style = MaterialTheme.typography.titleLarge)
