/*
 * Supplies the bundled privacy policy text, small checks for consent and account-deletion input,
 * and two Compose screens built on them. PrivacyConsentScreen only renders a policy and reports
 * accept or decline, while its caller owns the submitting flag and error text.
 * PrivacyAccountScreen keeps its own form state and calls the campus API with the session's bearer
 * token to withdraw consent or delete the account. On success it hands control to onWithdrawn or
 * onDeleted; on failure it shows a message and re-enables its buttons.
 */
package com.dralalio.runruncampus

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.Button
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.launch

/**
 * The typed confirmation must equal this string exactly. It is also placed in the confirmation
 * field's label, so the user sees what to type.
 */
private const val DELETION_CONFIRMATION = "注销账号"
private const val PRIVACY_PREFERENCES = "runrun_privacy"
private const val ACCEPTED_VERSION = "accepted_version"

/**
 * currentPrivacyPolicy uses this value both as the policy version and as its effective date.
 */
const val CURRENT_PRIVACY_POLICY_VERSION = "2026-09-18"

/**
 * Builds a new policy object on every call from constant text. PrivacyAccountScreen wraps the call
 * in remember, so recomposition keeps reusing one instance.
 */
fun currentPrivacyPolicy() = RemotePrivacyPolicy(
    version = CURRENT_PRIVACY_POLICY_VERSION,
    title = "跑跑校园隐私政策",
    effectiveDate = CURRENT_PRIVACY_POLICY_VERSION,
    operatorName = "示例运营方",
    contact = "13000000000",
    content = """一、我们处理的信息
为提供校园代取服务，我们会处理手机号、昵称、登录凭证、收货地址、订单和售后记录。骑手认证会处理姓名、学号、校区、学生证照片及有效期；履约过程中可能处理订单凭证和骑手主动上传的位置。信用与风控功能会处理取消次数、异常工单、履约超时和管理员核实结果，并形成风险提示、信用分及变动记录。

二、使用目的
上述信息仅用于账号登录、订单履约、骑手认证、客服售后、安全风控、消息通知以及法律法规要求的安全保障。风险提示只用于管理员人工核实，不会自动扣分、停用账号或限制下单和接单。

三、第三方服务
根据实际启用的功能，应用可能使用高德地图提供定位、阿里云提供对象存储和消息推送、微信提供支付。相关功能只在必要场景初始化或调用。

四、保存与保护
我们仅在实现处理目的所必要的期限内保存个人信息。注销后会删除可直接删除的资料并匿名化账号；依法需要继续保存的交易记录仅进行存储和必要的安全保护。

五、你的权利
你可以在应用内查看本规则、信用分和信用变动原因，管理登录设备、修改密码、提交投诉或信用申诉并注销账号。注销前仅校验账号安全及是否存在进行中订单或未完成退款。

六、联系我们
运营主体：示例运营方
投诉电话：13000000000""",
)

// Consent is needed when this device, or the signed-in account, has not accepted the given version.
fun requiresPrivacyConsent(
    policyVersion: String,
    localAcceptedVersion: String?,
    accountAcceptedVersion: String?,
    authenticated: Boolean,
): Boolean = localAcceptedVersion != policyVersion ||
    (authenticated && accountAcceptedVersion != policyVersion)

/**
 * Only status 401 asks for a new login. A null status and every other code return false.
 */
fun privacyConsentRequiresRelogin(httpStatus: Int?): Boolean = httpStatus == 401

/**
 * The password needs just one non-whitespace character. The confirmation is compared exactly with
 * no trimming, so a trailing space makes it fail.
 */
fun accountDeletionInputValid(password: String, confirmation: String): Boolean =
    password.isNotBlank() && confirmation == DELETION_CONFIRMATION

/**
 * Stateless screen: submitting disables only the accept button, so decline stays tappable during
 * submission.
 */
@Composable
fun PrivacyConsentScreen(
    policy: RemotePrivacyPolicy,
    submitting: Boolean,
    error: String?,
    onAccept: () -> Unit,
    onDecline: () -> Unit,
) {
    LazyColumn(
        modifier = Modifier.fillMaxSize(),
        contentPadding = PaddingValues(24.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp),
    ) {
        item { Text(policy.title, style = MaterialTheme.typography.headlineMedium) }
        item { Text("生效日期：${policy.effectiveDate} · 版本 ${policy.version}", color = Color.Gray) }
        item { Text(policy.content, style = MaterialTheme.typography.bodyMedium) }
        // The error row sits between the policy text and the buttons and is left out entirely when
        // error is null.
        if (error != null) {
            item { Text(error, color = MaterialTheme.colorScheme.error) }
        }
        item {
            Button(onAccept, Modifier.fillMaxWidth(), enabled = !submitting) {
                Text(if (submitting) "正在记录…" else "同意并继续")
            }
        }
        item {
            TextButton(onDecline, Modifier.fillMaxWidth()) {
                Text("不同意并退出应用")
            }
        }
    }
}

@Composable
fun PrivacyAccountScreen(
    padding: PaddingValues,
    session: AppSession,
    onBack: () -> Unit,
    onWithdrawn: () -> Unit,
    onDeleted: () -> Unit,
) {
    val policy = remember { currentPrivacyPolicy() }
    var password by remember { mutableStateOf("") }
    var confirmation by remember { mutableStateOf("") }
    // Each busy flag is set before its request launches and reset only on failure. After success
    // it stays true while the callback moves the user away.
    var withdrawing by remember { mutableStateOf(false) }
    var deleting by remember { mutableStateOf(false) }
    var error by remember { mutableStateOf<String?>(null) }
    val scope = rememberCoroutineScope()

    LazyColumn(
        modifier = Modifier.fillMaxSize().padding(padding),
        contentPadding = PaddingValues(16.dp),
        verticalArrangement = Arrangement.spacedBy(14.dp),
    ) {
        item { TextButton(onBack) { Text("返回") } }
        item { Text(policy.title, style = MaterialTheme.typography.headlineMedium) }
        item { Text("生效日期：${policy.effectiveDate} · 版本 ${policy.version}", color = Color.Gray) }
        item { Text(policy.content) }
        item { HorizontalDivider(Modifier.padding(vertical = 8.dp)) }
        item { Text("撤回隐私政策同意", style = MaterialTheme.typography.titleLarge) }
        item {
            TextButton(
                onClick = {
                    withdrawing = true
                    error = null
                    scope.launch {
                        // runCatching turns anything thrown by the request into a failure. That
                        // failure goes to apiMessage together with a fallback message for display.
                        runCatching {
                            CampusApiClient.api.withdrawPrivacyConsent("Bearer ${session.token}")
                        }.onSuccess { onWithdrawn() }
                            .onFailure {
                                error = it.apiMessage("撤回同意失败，请稍后重试")
                                withdrawing = false
                            }
                    }
                },
                modifier = Modifier.fillMaxWidth(),
                enabled = !withdrawing && !deleting,
            ) {
                Text(if (withdrawing) "正在撤回…" else "撤回同意并退出登录")
            }
        }
        item {
            Text(
                "注销后账号无法登录，历史订单、支付流水和消息将作为匿名记录保留。暂不能操作进行中或待退款订单。",
                color = Color.Gray,
            )
        }
        item {
            OutlinedTextField(
                value = password,
                onValueChange = { password = it },
                label = { Text("登录密码") },
                singleLine = true,
                visualTransformation = PasswordVisualTransformation(),
                modifier = Modifier.fillMaxWidth(),
            )
        }
        item {
            OutlinedTextField(
                value = confirmation,
                onValueChange = { confirmation = it },
                label = { Text("输入“$DELETION_CONFIRMATION”确认") },
                singleLine = true,
                modifier = Modifier.fillMaxWidth(),
            )
        }
        // error is a delegated var, so it does not smart-cast inside the item lambda. orEmpty
        // satisfies the non-null type, and the outer check keeps the row absent when no message
        // exists.
        if (error != null) item { Text(error.orEmpty(), color = MaterialTheme.colorScheme.error) }
        item {
            // The button is enabled only when neither request is running and
            // accountDeletionInputValid passes. For example, a filled password with a confirmation
            // missing one character keeps it disabled.
            Button(
                onClick = {
                    deleting = true
                    error = null
                    scope.launch {
                        runCatching {
                            // Only the password is sent. The typed confirmation is checked locally
                            // and never leaves the device.
                            CampusApiClient.api.deleteAccount(
                                "Bearer ${session.token}",
                                AccountDeletionRequest(password),
                            )
                        }.onSuccess { onDeleted() }
                            .onFailure {
                                // Resetting deleting after setting the message lets the user
                                // correct the password and retry without leaving the screen.
                                error = it.apiMessage("账号注销失败，请稍后重试")
                                deleting = false
                            }
                    }
                },
                modifier = Modifier.fillMaxWidth(),
                enabled = !withdrawing && !deleting && accountDeletionInputValid(password, confirmation),
            ) {
                Text(if (deleting) "正在注销…" else "永久注销账号")
            }
        }
    }
}
