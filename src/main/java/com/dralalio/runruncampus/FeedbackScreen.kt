/*
 * Renders a help-and-feedback screen with a fixed FAQ list, a form for sending feedback of a
 * chosen type, and the user's past feedback fetched from the campus API. Loading is driven by a
 * LaunchedEffect keyed on the session token and a reload counter. A successful submission clears
 * the draft and bumps that counter, which re-runs the fetch so the new record appears. Both
 * network calls send the same bearer header built from the session token, and their failures share
 * one error message. Small helpers map the type and status enums to Chinese labels and format
 * server timestamps in the device's time zone.
 */
package com.dralalio.runruncampus

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import java.time.Instant
import java.time.ZoneId
import java.time.format.DateTimeFormatter

import kotlinx.coroutines.launch

/**
 * Static question and answer pairs shown as FAQ cards: each pair's first value is the bold
 * question and its second is the answer text. They are never fetched from the server.
 */
private val commonQuestions = listOf(
    "在哪里查快递取件码？" to "先查看驿站取件短信；也可打开菜鸟 App，在“待取包裹”或“取包裹”中选择对应包裹，进入详情查看取件码、货架号或出库码。",
    "如何查看配送进度？" to "进入“订单”，点击对应订单的“查看进度”，即可查看状态记录和骑手共享的位置。",
    "为什么无法确认取餐或送达？" to "骑手需要先拍摄并上传对应凭证，上传成功后才能更新订单状态。",
    "订单出现问题怎么办？" to "打开对应订单，点击“异常反馈”，可提交餐品缺失、联系不上等订单问题。"
)

@Composable
fun FeedbackScreen(
    padding: PaddingValues,
    session: AppSession,
    onBack: () -> Unit
) {
    var feedbacks by remember { mutableStateOf<List<RemoteFeedback>>(emptyList()) }
    var selectedType by remember { mutableStateOf(RemoteFeedbackType.FUNCTION) }
    var draft by remember { mutableStateOf("") }
    var loading by remember { mutableStateOf(true) }
    var submitting by remember { mutableStateOf(false) }
    var errorMessage by remember { mutableStateOf<String?>(null) }
    // Only changed by incrementing, and each increment restarts the load effect below, forcing a
    // fresh fetch while the token stays the same.
    var reloadKey by remember { mutableIntStateOf(0) }
    val scope = rememberCoroutineScope()
    val authorization = "Bearer ${session.token}"

    // The effect restarts whenever the token changes or reloadKey increments, so the list always
    // reflects the latest successful submission.
    LaunchedEffect(session.token, reloadKey) {
        loading = true
        runCatching {
            CampusApiClient.api.feedback(authorization)
        }.onSuccess {
            feedbacks = it
            errorMessage = null
        }.onFailure {
            // On failure the previous list is left in place, so earlier records stay visible
            // beneath the error text.
            errorMessage = it.message ?: "反馈记录加载失败"
        }
        loading = false
    }

    LazyColumn(
        modifier = Modifier.fillMaxSize().padding(padding),
        contentPadding = PaddingValues(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        item {
            Row(verticalAlignment = Alignment.CenterVertically) {
                TextButton(onClick = onBack) { Text("返回") }
                Text("帮助与反馈", style = MaterialTheme.typography.headlineSmall)
            }
        }
        item { Text("常见问题", style = MaterialTheme.typography.titleLarge) }
        items(commonQuestions) { item ->
            Card(Modifier.fillMaxWidth()) {
                Column(Modifier.padding(14.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
                    Text(item.first, fontWeight = FontWeight.Bold)
                    Text(item.second, color = MaterialTheme.colorScheme.onSurfaceVariant)
                }
            }
        }
        item { Text("联系与反馈", style = MaterialTheme.typography.titleLarge) }
        item {
            Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
                    // One chip is shown per enum entry, so a new RemoteFeedbackType entry gets a
                    // chip automatically and only needs a branch in feedbackTypeLabel.
                    RemoteFeedbackType.entries.forEach { type ->
                        FilterChip(
                            selected = selectedType == type,
                            onClick = { selectedType = type },
                            label = { Text(feedbackTypeLabel(type)) }
                        )
                    }
                }
                OutlinedTextField(
                    value = draft,
                    onValueChange = { draft = it.take(500) },
                    modifier = Modifier.fillMaxWidth(),
                    label = { Text("反馈内容") },
                    supportingText = { Text("${draft.length}/500") },
                    minLines = 4
                )
                // submitting is set before the coroutine starts, so the button disables at once
                // and a second tap cannot send the same draft again. The button also stays
                // disabled while the draft is blank.
                Button(
                    onClick = {
                        submitting = true
                        errorMessage = null
                        scope.launch {
                            runCatching {
                                // Sends the trimmed draft, so leading and trailing whitespace
                                // never reaches the server.
                                CampusApiClient.api.submitFeedback(
                                    authorization,
                                    CreateFeedbackRequest(
                                        type = selectedType,
                                        content = draft.trim()
                                    )
                                )
                            }.onSuccess {
                                draft = ""
                                // Bumping the key re-runs the load effect, which fetches the list
                                // again so it shows the new record.
                                reloadKey += 1
                            }.onFailure {
                                errorMessage = it.message ?: "反馈提交失败"
                            }
                            submitting = false
                        }
                    },
                    enabled = !submitting && draft.isNotBlank()
                ) { Text(if (submitting) "提交中…" else "提交反馈") }
                errorMessage?.let { Text(it, color = MaterialTheme.colorScheme.error) }
            }
        }
        item { Text("反馈记录", style = MaterialTheme.typography.titleLarge) }
        // The loading line and any previously loaded cards can appear together. The empty-state
        // text appears only after a load finishes with no records.
        if (loading) item { Text("加载中…") }
        if (!loading && feedbacks.isEmpty()) item { Text("暂无反馈记录", color = MaterialTheme.colorScheme.onSurfaceVariant) }
        // Keying by id lets Compose keep each card's identity when a reload returns the same
        // records in a new order.
        items(feedbacks, key = { it.id }) { item ->
            Card(Modifier.fillMaxWidth()) {
                Column(Modifier.padding(14.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Text(feedbackTypeLabel(item.type), Modifier.weight(1f), fontWeight = FontWeight.Bold)
                        Text(feedbackStatusLabel(item.handlingStatus), color = MaterialTheme.colorScheme.primary, fontWeight = FontWeight.SemiBold)
                    }
                    Text(item.content)
                    Text(formatFeedbackTime(item.createdAt), color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = MaterialTheme.typography.bodySmall.fontSize)
                    // The reply line appears only when the server supplied a non-blank resolution.
                    if (!item.resolution.isNullOrBlank()) Text("回复：${item.resolution}", color = MaterialTheme.colorScheme.primary)
                }
            }
        }
    }
}

/**
 * The when has no else branch, so a new enum entry will not compile until it gets a label here.
 * The same holds for feedbackStatusLabel.
 */
internal fun feedbackTypeLabel(type: RemoteFeedbackType) = when (type) {
    RemoteFeedbackType.FUNCTION -> "功能问题"
    RemoteFeedbackType.ACCOUNT -> "账号问题"
    RemoteFeedbackType.OTHER -> "其他"
}

internal fun feedbackStatusLabel(status: RemoteFeedbackStatus) = when (status) {
    RemoteFeedbackStatus.PENDING -> "待处理"
    RemoteFeedbackStatus.PROCESSING -> "处理中"
    RemoteFeedbackStatus.RESOLVED -> "已解决"
}

// Falls back to the raw value when it is not an ISO-8601 instant.
internal fun formatFeedbackTime(value: String): String = runCatching {
    // Instant.parse needs a trailing Z or an explicit offset, so a zone-less string fails and is
    // returned unchanged. As a worked case, an instant at 08:30Z is shown as 16:30 on a device set
    // to UTC+8.
    Instant.parse(value).atZone(ZoneId.systemDefault())
        .format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm"))
}.getOrDefault(value)
