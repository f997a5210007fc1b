/*
 * Shows the signed-in account's active login sessions and lets the user change the password or
 * sign other devices out. A LaunchedEffect keyed on the token and refreshKey fetches the session
 * list from CampusApiClient into Compose state. Each revoke action bumps refreshKey so that the
 * effect fetches again. A password change calls the API and, on success, passes control to
 * onPasswordChanged. Almost all state is remembered per token.
 */
package com.dralalio.runruncampus

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.launch
import java.time.Instant
import java.time.ZoneId
import java.time.format.DateTimeFormatter

/**
 * Shared by every session row. The zone is required because an Instant has no month or hour of its
 * own; it is the device default read when this property is first initialised, so 12:30 UTC shows
 * as 20:30 in a UTC+8 zone.
 */
private val sessionTimeFormatter = DateTimeFormatter
    .ofPattern("MM-dd HH:mm")
    .withZone(ZoneId.systemDefault())

/**
 * padding is applied to the whole list, session supplies the bearer token, onBack goes to the
 * header's back button, and onPasswordChanged runs only after the server accepts a password
 * change.
 */
@Composable
fun SecuritySessionsScreen(
    padding: PaddingValues,
    session: AppSession,
    onBack: () -> Unit,
    onPasswordChanged: () -> Unit,
) {
    // Rebuilt on each recomposition and captured by the effect and by every click lambda, so all
    // calls use the current token.
    val authorization = "Bearer ${session.token}"
    val scope = rememberCoroutineScope()
    // Keying on session.token means a new token discards the loaded list, the errors, the typed
    // passwords and the changing flag. refreshKey is not keyed because only a change in its value
    // matters.
    val sessions = remember(session.token) { mutableStateOf<List<RemoteSession>>(emptyList()) }
    val loading = remember(session.token) { mutableStateOf(true) }
    val sessionsError = remember(session.token) { mutableStateOf<String?>(null) }
    val refreshKey = remember { mutableStateOf(0) }
    val oldPassword = remember(session.token) { mutableStateOf("") }
    val newPassword = remember(session.token) { mutableStateOf("") }
    val confirmPassword = remember(session.token) { mutableStateOf("") }
    val changing = remember(session.token) { mutableStateOf(false) }
    val passwordError = remember(session.token) { mutableStateOf<String?>(null) }

    // Restarts, and cancels any running fetch, when the token or refreshKey changes. On failure
    // the previous list stays visible and the error shows the exception message, or fixed text if
    // that message is null. Loading is cleared after either outcome.
    LaunchedEffect(session.token, refreshKey.value) {
        loading.value = true
        runCatching { CampusApiClient.api.sessions(authorization) }
            .onSuccess {
                sessions.value = it
                sessionsError.value = null
            }
            .onFailure { sessionsError.value = it.message ?: "登录设备加载失败" }
        loading.value = false
    }

    // One scrolling column holds the header, the password card, the spinner, the error, the
    // session rows and the bulk sign-out button, in that order. Conditional items appear only
    // while their state holds.
    LazyColumn(
        modifier = Modifier
            .fillMaxSize()
            .padding(padding),
        contentPadding = PaddingValues(16.dp),
        verticalArrangement = Arrangement.spacedBy(14.dp),
    ) {
        item {
            Row(
                Modifier.fillMaxWidth(),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                TextButton(onClick = onBack) { Text("<") }
                Text("登录设备", style = MaterialTheme.typography.headlineMedium)
            }
        }
        item { SectionTitle("已登录设备", "管理你的账号设备和密码。") }
        item {
            Card(colors = CardDefaults.cardColors(containerColor = Color.White)) {
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(17.dp),
                    verticalArrangement = Arrangement.spacedBy(10.dp),
                    horizontalAlignment = Alignment.Start,
                ) {
                    Text("修改密码", style = MaterialTheme.typography.titleMedium)
                    Text("修改成功后，所有设备都需要重新登录。", color = Color.Gray)
                    OutlinedTextField(
                        value = oldPassword.value,
                        onValueChange = { oldPassword.value = it },
                        modifier = Modifier.fillMaxWidth(),
                        label = { Text("当前密码") },
                        visualTransformation = PasswordVisualTransformation(),
                        singleLine = true,
                    )
                    OutlinedTextField(
                        value = newPassword.value,
                        onValueChange = { newPassword.value = it },
                        modifier = Modifier.fillMaxWidth(),
                        label = { Text("新密码") },
                        visualTransformation = PasswordVisualTransformation(),
                        singleLine = true,
                    )
                    OutlinedTextField(
                        value = confirmPassword.value,
                        onValueChange = { confirmPassword.value = it },
                        modifier = Modifier.fillMaxWidth(),
                        label = { Text("再次输入新密码") },
                        visualTransformation = PasswordVisualTransformation(),
                        singleLine = true,
                    )
                    // The mismatch hint waits until something is typed into the confirm field. The
                    // button below checks equality on its own.
                    if (confirmPassword.value.isNotEmpty() && confirmPassword.value != newPassword.value) {
                        Text("两次输入的新密码不一致", color = MaterialTheme.colorScheme.error)
                    }
                    passwordError.value?.let { Text(it, color = MaterialTheme.colorScheme.error) }
                    // changing is set and the old error is cleared before the launch, so the
                    // button disables at once. A failure with a null message leaves passwordError
                    // null, which shows no text. The fields are not cleared here. The button is
                    // enabled only when no change is running, the current password is 1–72
                    // characters, the new one is 6–72 and the confirmation matches: with "abc12"
                    // (5 characters) it stays off, and with "abc123" typed twice it turns on.
                    Button(
                        onClick = {
                            changing.value = true
                            passwordError.value = null
                            scope.launch {
                                runCatching {
                                    CampusApiClient.api.changePassword(
                                        authorization,
                                        ChangePasswordRequest(oldPassword.value, newPassword.value),
                                    )
                                }
                                    .onSuccess { onPasswordChanged() }
                                    .onFailure { passwordError.value = it.message }
                                changing.value = false
                            }
                        },
                        modifier = Modifier.fillMaxWidth(),
                        enabled = !changing.value &&
                            oldPassword.value.length in 1..72 &&
                            newPassword.value.length in 6..72 &&
                            confirmPassword.value == newPassword.value,
                    ) {
                        Text(if (changing.value) "正在修改…" else "确认修改密码")
                    }
                }
            }
        }
        // Shown during the initial fetch and also while a revoke call is in flight, since both set
        // loading.
        if (loading.value) {
            item {
                Box(Modifier.fillMaxWidth(), contentAlignment = Alignment.Center) {
                    CircularProgressIndicator()
                }
            }
        }
        // Stays visible until a later successful fetch clears it; revoke failures write here too.
        sessionsError.value?.let {
            item { Text(it, color = MaterialTheme.colorScheme.error) }
        }
        // Keying rows by session id lets Compose keep row identity when a refresh reorders or
        // removes sessions. The lambdas read sessions.value at call time.
        items(sessions.value.size, key = { sessions.value[it].id }) { index ->
            val item = sessions.value[index]
            Card(colors = CardDefaults.cardColors(containerColor = Color.White)) {
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(17.dp),
                    verticalArrangement = Arrangement.spacedBy(6.dp),
                    horizontalAlignment = Alignment.Start,
                ) {
                    Row(
                        Modifier.fillMaxWidth(),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        Text(
                            item.deviceName,
                            style = MaterialTheme.typography.titleMedium,
                            modifier = Modifier.weight(1f),
                        )
                        // The current device gets a label instead of the sign-out button below.
                        if (item.current) {
                            Text("当前设备", color = CampusGreen, style = MaterialTheme.typography.labelLarge)
                        }
                    }
                    Text(sessionClientLabel(item.clientType), color = Color.Gray)
                    Text("登录时间：${formatSessionTime(item.createdAt)}", style = MaterialTheme.typography.bodySmall)
                    Text("有效期至：${formatSessionTime(item.expiresAt)}", style = MaterialTheme.typography.bodySmall)
                    // Sign-out appears only for other devices, so this device's session cannot be
                    // ended from its own row.
                    if (!item.current) {
                        TextButton(
                            onClick = {
                                loading.value = true
                                scope.launch {
                                    // Success increments refreshKey, which reruns the effect to
                                    // reload the list rather than editing it locally. Failure
                                    // keeps the list and shows the message.
                                    runCatching { CampusApiClient.api.revokeSession(authorization, item.id) }
                                        .onSuccess { refreshKey.value += 1 }
                                        .onFailure { sessionsError.value = it.message }
                                    loading.value = false
                                }
                            },
                        ) { Text("退出") }
                    }
                }
            }
        }
        // Shown only when at least one non-current session exists, so an empty list or a list with
        // only this device hides it.
        if (sessions.value.any { !it.current }) {
            item {
                Button(
                    onClick = {
                        loading.value = true
                        scope.launch {
                            // Same flow as a single sign-out: on success it triggers a reload
                            // through refreshKey, and on failure it reports into sessionsError.
                            runCatching { CampusApiClient.api.revokeOtherSessions(authorization) }
                                .onSuccess { refreshKey.value += 1 }
                                .onFailure { sessionsError.value = it.message }
                            loading.value = false
                        }
                    },
                    modifier = Modifier.fillMaxWidth(),
                ) { Text("退出其他设备") }
            }
        }
    }
}

@Composable
private fun SectionTitle(title: String, subtitle: String) = Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
    Text(title, style = MaterialTheme.typography.titleLarge)
    Text(subtitle, color = Color.Gray)
}

/**
 * Expects ISO-8601 instant text. Anything Instant.parse rejects, such as "not-a-time", is shown
 * unchanged instead of throwing during composition.
 */
private fun formatSessionTime(value: String): String = runCatching {
    sessionTimeFormatter.format(Instant.parse(value))
}.getOrDefault(value)

/**
 * Maps the server's client type codes to display labels. Any other value, including an empty one,
 * gets the unknown-client label.
 */
private fun sessionClientLabel(clientType: String): String = when (clientType) {
    "ANDROID" -> "Android 客户端"
    "ADMIN_WEB" -> "运营后台"
    else -> "未知客户端"
}
