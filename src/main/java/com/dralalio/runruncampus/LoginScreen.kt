/*
 * Shows a Compose sign-in and sign-up form whose fields live in remembered MutableState values
 * owned by LoginScreen. Submitting calls CampusApiClient.api.register or login and passes the
 * converted session to onAuthenticated. Failed logins drive a captcha flow: 401 responses raise an
 * attempt count, and a 428, a third failure or an already visible challenge loads a new challenge
 * through refreshCaptcha. The challenge image is decoded from a data URL, and its 4-digit answer
 * goes out with the next login. apiMessage turns any error into display text, preferring the
 * server's JSON message.
 */
package com.dralalio.runruncampus

import android.graphics.BitmapFactory
import android.util.Base64
import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import com.google.gson.JsonParser
import kotlinx.coroutines.launch
import retrofit2.HttpException

@Composable
fun LoginScreen(privacyPolicyVersion: String, onAuthenticated: (AppSession) -> Unit) {
    val phone = remember { mutableStateOf("") }
    val password = remember { mutableStateOf("") }
    val displayName = remember { mutableStateOf("") }
    val accountRole = remember { mutableStateOf(AccountRole.CUSTOMER) }
    val registerMode = remember { mutableStateOf(false) }
    val errorMessage = remember { mutableStateOf<String?>(null) }
    val loading = remember { mutableStateOf(false) }
    // Counts only HTTP 401 login failures; editing the phone or switching mode resets it, so the
    // threshold of 3 restarts for each new number.
    val failedAttempts = remember { mutableStateOf(0) }
    // Null means no challenge is shown; once set, the image and code field appear and the login
    // button waits for exactly 4 digits.
    val captcha = remember { mutableStateOf<CaptchaChallenge?>(null) }
    val captchaCode = remember { mutableStateOf("") }
    val scope = rememberCoroutineScope()

    Column(
        modifier = Modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .padding(24.dp),
        verticalArrangement = Arrangement.spacedBy(14.dp),
        horizontalAlignment = Alignment.Start
    ) {
        Text(text = "跑跑校园", style = MaterialTheme.typography.headlineLarge)
        Text(
            text = if (registerMode.value) "创建账号后即可发布或接取订单" else "登录后查看真实订单状态",
            style = MaterialTheme.typography.bodyMedium
        )
        Text(text = "无线网和移动数据均可使用", style = MaterialTheme.typography.bodySmall)

        // Any phone edit drops the current challenge, typed code and attempt count, so a different
        // number starts with no captcha and a count of zero.
        OutlinedTextField(
            value = phone.value,
            onValueChange = {
                phone.value = it
                captcha.value = null
                captchaCode.value = ""
                failedAttempts.value = 0
            },
            modifier = Modifier.fillMaxWidth(),
            label = { Text("手机号") },
            singleLine = true
        )

        OutlinedTextField(
            value = password.value,
            onValueChange = { password.value = it },
            modifier = Modifier.fillMaxWidth(),
            label = { Text("密码") },
            visualTransformation = PasswordVisualTransformation(),
            singleLine = true
        )

        if (registerMode.value) {
            OutlinedTextField(
                value = displayName.value,
                onValueChange = { displayName.value = it },
                modifier = Modifier.fillMaxWidth(),
                label = { Text("昵称") },
                singleLine = true
            )

            Text(text = "账号类型", style = MaterialTheme.typography.labelLarge)
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                listOf(AccountRole.CUSTOMER, AccountRole.COURIER).forEach { role ->
                    FilterChip(
                        selected = accountRole.value == role,
                        onClick = { accountRole.value = role },
                        label = { Text(if (role == AccountRole.CUSTOMER) "用户" else "骑手") }
                    )
                }
            }
        }

        // Captcha UI exists only in login mode; switching to register also clears the challenge.
        if (!registerMode.value && captcha.value != null) {
            Text(text = "安全验证", style = MaterialTheme.typography.labelLarge)
            // The image arrives as a data URL; only the Base64 payload after the comma is decoded
            val encodedImage = captcha.value!!.imageDataUrl.substringAfter(',')
            // Keyed on the payload so decoding runs once per new challenge, not on every
            // recomposition such as each typed digit.
            val imageBytes = remember(encodedImage) { Base64.decode(encodedImage, Base64.DEFAULT) }
            val imageBitmap = remember(encodedImage) {
                BitmapFactory
                    .decodeByteArray(imageBytes, 0, imageBytes.size)
                    .asImageBitmap()
            }
            Image(
                bitmap = imageBitmap,
                contentDescription = "登录图形验证码，点击刷新",
                modifier = Modifier
                    .fillMaxWidth()
                    .height(56.dp)
                    .clickable { scope.launch { refreshCaptcha(captcha, captchaCode, errorMessage) } },
                contentScale = ContentScale.FillWidth
            )
            // Input is reduced to digits and cut to four, so typing "12a345" leaves "1234".
            OutlinedTextField(
                value = captchaCode.value,
                onValueChange = { captchaCode.value = it.filter(Char::isDigit).take(4) },
                modifier = Modifier.fillMaxWidth(),
                label = { Text("验证码") },
                supportingText = { Text("请输入图片中的4位数字") },
                singleLine = true
            )
        }

        if (errorMessage.value != null) {
            Text(text = errorMessage.value!!, color = MaterialTheme.colorScheme.error)
        }

        // Enabled only when idle, with an 11-character phone and a password of at least 6
        // characters; register mode also needs a nonblank nickname, and login with a challenge
        // needs a 4-digit code.
        Button(
            onClick = {
                errorMessage.value = null
                loading.value = true
                scope.launch {
                    try {
                        val response = if (registerMode.value) {
                            CampusApiClient.api.register(
                                RegisterRequest(
                                    phone = phone.value,
                                    password = password.value,
                                    displayName = displayName.value,
                                    role = accountRole.value,
                                    privacyPolicyVersion = privacyPolicyVersion
                                )
                            )
                        } else {
                            // With no challenge the token is null and the blank code also becomes
                            // null, so a plain login sends neither captcha field.
                            val challenge = captcha.value
                            CampusApiClient.api.login(
                                LoginRequest(
                                    phone = phone.value,
                                    password = password.value,
                                    captchaToken = challenge?.challengeToken,
                                    captchaCode = captchaCode.value.takeIf { it.isNotBlank() }
                                )
                            )
                        }
                        // Reached only when the request returns without throwing; any exception
                        // skips authentication and goes to the catch block.
                        onAuthenticated(response.toSession())
                    } catch (throwable: Throwable) {
                        // Only login HTTP errors affect the captcha; register failures and network
                        // exceptions just show a message.
                        if (!registerMode.value && throwable is HttpException) {
                            // Example: the first and second 401s raise the count to 1 and 2
                            // without a captcha; the third makes it 3 and the next line loads one.
                            if (throwable.code() == 401) failedAttempts.value += 1
                            // A 428 loads a challenge at once whatever the count, and while a
                            // challenge is shown every HTTP error replaces it and clears the typed
                            // code.
                            if (throwable.code() == 428 || failedAttempts.value >= 3 || captcha.value != null) {
                                refreshCaptcha(captcha, captchaCode, errorMessage)
                            }
                        }
                        // Runs after refreshCaptcha, so this request error replaces any
                        // captcha-load error that refreshCaptcha set.
                        errorMessage.value = throwable.apiMessage("请求失败，请检查网络后重试")
                    }
                    // Runs after success and failure alike, re-enabling the button and restoring
                    // its label.
                    loading.value = false
                }
            },
            modifier = Modifier.fillMaxWidth(),
            enabled = !loading.value && phone.value.length == 11 && password.value.length >= 6 &&
                (!registerMode.value || displayName.value.isNotBlank()) &&
                (registerMode.value || captcha.value == null || captchaCode.value.length == 4)
        ) {
            Text(text = if (loading.value) "处理中…" else if (registerMode.value) "注册并登录" else "登录")
        }

        // Toggling mode clears the challenge, code, attempt count and error, so neither mode
        // carries captcha state into the other.
        Button(onClick = {
            registerMode.value = !registerMode.value
            captcha.value = null
            captchaCode.value = ""
            failedAttempts.value = 0
            errorMessage.value = null
        }, modifier = Modifier.fillMaxWidth()) {
            Text(if (registerMode.value) "已有账号，去登录" else "没有账号，去注册")
        }
    }
}

/**
 * Fetches a new challenge and, on success, swaps it in and empties the typed code; on failure the
 * old challenge stays and only the error text changes.
 */
private suspend fun refreshCaptcha(
    captcha: MutableState<CaptchaChallenge?>,
    captchaCode: MutableState<String>,
    errorMessage: MutableState<String?>
) {
    runCatching { CampusApiClient.api.loginCaptcha() }
        .onSuccess {
            captcha.value = it
            captchaCode.value = ""
        }
        .onFailure { errorMessage.value = it.apiMessage("验证码加载失败") }
}

/**
 * Non-HTTP errors use their own message, or the fallback when it is null. For HTTP errors the body
 * is parsed as JSON and its "message" string is used: {"message":"x"} gives "x". An empty or
 * non-JSON body, a non-object, or a missing field throws inside runCatching and yields the
 * fallback.
 */
fun Throwable.apiMessage(fallback: String): String {
    if (this !is HttpException) return message ?: fallback
    return runCatching {
        JsonParser.parseString(response()?.errorBody()?.string())
            .asJsonObject
            .get("message")
            .asString
    }.getOrNull() ?: fallback
}
