/*
 * Shows an administrator the pending courier certification applications fetched with the session
 * token, and offers a dialog for rejecting one with a written reason. Fetching runs in an effect
 * keyed on the token and a refresh counter, so incrementing the counter reruns it. Mutable state
 * holders for the selected application, reason text, error text, in-flight id and counter are
 * shared by this screen, each list card and the rejection task started in the screen's coroutine
 * scope. While an id is in flight, the dialog cannot be dismissed and its confirm button is
 * disabled.
 */
package com.dralalio.runruncampus

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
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
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.launch

@Composable
internal fun AdminCourierReviewScreen(session: AppSession, onLogout: () -> Unit) {
  // Stays empty until the first fetch succeeds, and a failed fetch keeps the previous list.
  var applications by remember {
    mutableStateOf<List<RemoteCourierCertification>>(
      emptyList()
    )
  }
  // Starts true so the empty-list message is not shown before the first fetch finishes.
  var loading by remember { mutableStateOf(true) }
  // The holders are handed to the card composables and the rejection task, which write them directly.
  val processingIdState = remember { mutableStateOf<Long?>(null) }
  val selectedState = remember { mutableStateOf<RemoteCourierCertification?>(null) }
  val rejectReasonState = remember { mutableStateOf("") }
  val errorMessageState = remember { mutableStateOf<String?>(null) }
  val refreshCountState = remember { mutableIntStateOf(0) }
  var processingId by processingIdState
  var selected by selectedState
  var rejectReason by rejectReasonState
  var errorMessage by errorMessageState
  var refreshCount by refreshCountState
  val scope = rememberCoroutineScope()
  // Rebuilt on each recomposition from the current token and passed to every request.
  val authorization = "Bearer ${session.token}"

  // Changing the token or bumping refreshCount cancels a running fetch and starts a new one.
  LaunchedEffect(session.token, refreshCount) {
    loading = true
    runCatching { CampusApiClient.api.pendingCourierCertifications(authorization) }
      .onSuccess { applications = it; errorMessage = null }
      .onFailure { if (it is CancellationException) throw it; errorMessage = it.message ?: "待审核申请加载失败" }
    loading = false
  }

  LazyColumn(
    modifier = Modifier.fillMaxSize().padding(16.dp),
    verticalArrangement = Arrangement.spacedBy(12.dp)
  ) {
    item { Text("驿使认证审核", style = MaterialTheme.typography.headlineSmall, fontWeight = FontWeight.Bold) }
    item { Text("管理员：${session.displayName}", color = Color.Gray) }
    item {
      Row(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
        // Disabled while loading, so the counter cannot be bumped again mid-fetch.
        Button(enabled = !loading, onClick = { refreshCount += 1 }) { Text(if (loading) "刷新中…" else "刷新申请") }
        TextButton(onClick = onLogout) { Text("退出登录") }
      }
    }
    errorMessage?.let { item { Text(it, color = MaterialTheme.colorScheme.error) } }
    // Checked only after loading ends, so an empty list during a fetch shows nothing.
    if (!loading && applications.isEmpty()) item { Text("暂无待审核驿使认证申请。") }

    // The key falls back to courierId when an application has no id.
    items(applications.size, key = { applications[it].id ?: applications[it].courierId }) { index ->
      CourierCertificationItem(
        applications, index, scope, authorization, processingIdState, refreshCountState,
        errorMessageState, selectedState, rejectReasonState
      )
    }
  }

  // The dialog is shown whenever selectedState holds an application.
  selected?.let { target ->
    AlertDialog(
      onDismissRequest = { if (processingId == null) selected = null },
      title = { Text("驳回驿使认证") },
      text = {
        Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
          Text("申请人：${target.courierName}")
          OutlinedTextField(
            value = rejectReason,
            onValueChange = { rejectReason = it.take(300) },
            modifier = Modifier.fillMaxWidth(),
            label = { Text("驳回原因") },
            supportingText = { Text("${rejectReason.length}/300") },
            minLines = 3
          )
        }
      },
      confirmButton = {
        Button(
          enabled = processingId == null && rejectReason.isNotBlank(),
          onClick = {
            val id = target.id ?: return@Button
            processingId = id
            scope.launch {
              // processingId is set before the launch, so both dialog buttons lock at once. An
              // application with a null id makes the confirm tap do nothing.
              CourierRejectionTask(
                authorization, id, rejectReasonState, selectedState, refreshCountState,
                errorMessageState, processingIdState
              ).rejectCertification()
            }
          }
        ) { Text(if (processingId == target.id) "处理中…" else "确认驳回") }
      },
      dismissButton = { TextButton(enabled = processingId == null, onClick = { selected = null }) { Text("取消") } }
    )
  }
}
