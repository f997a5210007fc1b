/*
 * Shows the membership pass screen: couriers get only a notice, while other accounts get a backend
 * overview with any active pass, the plan list, and a purchase dialog. Loading, error, selection,
 * processing and the pending order id are remembered states. Several are passed to
 * purchaseMembership, observePaymentStatus and PaymentReturnEffect as MutableState holders rather
 * than values, so those helpers can write to the same state this screen reads. Any reload goes
 * through refreshToken, since the loading effect is keyed on it, and a pending order id is checked
 * again on ON_RESUME.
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
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ConfirmationNumber
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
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
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner
import java.time.Instant
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import kotlinx.coroutines.launch

@Composable
fun LiveMembershipScreen(padding: PaddingValues, session: AppSession) {
    // Couriers get a static notice and return before any state, effect or network load is set up.
    if (session.role == AccountRole.COURIER) {
        Column(
            modifier = Modifier.fillMaxSize().padding(padding).padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            Text("月卡", style = MaterialTheme.typography.headlineMedium)
            Text("骑手账号不支持购买或使用月卡。", color = Color.Gray)
        }
        return
    }

    // Stays null until the first successful load, so no plans or active pass appear before then.
    var overview by remember { mutableStateOf<RemoteMembershipOverview?>(null) }
    // Starts true so the upsell card is not shown before the first load has finished.
    var loading by remember { mutableStateOf(true) }
    // The holder is passed to the helper functions and the delegate below is used locally; both
    // refer to the same state.
    val errorState = remember { mutableStateOf<String?>(null) }
    var error by errorState
    val selectedPlanState = remember { mutableStateOf<RemoteMembershipPlan?>(null) }
    var selectedPlan by selectedPlanState
    // Set true when the order is confirmed. This screen never clears it itself; only code given
    // the holder through purchaseMembership can.
    val processingState = remember { mutableStateOf(false) }
    var processing by processingState
    // Nothing in this screen sets it to a value; it is written only through the holder handed to
    // the payment helpers.
    val resumeOrderIdState = remember { mutableStateOf<String?>(null) }
    var resumeOrderId by resumeOrderIdState
    // Only changes to this counter matter, not its value: going from 0 to 1 re-keys the loading
    // effect and starts a fresh fetch.
    val refreshTokenState = remember { mutableIntStateOf(0) }
    var refreshToken by refreshTokenState

    val scope = rememberCoroutineScope()
    val context = LocalContext.current
    val lifecycleOwner = LocalLifecycleOwner.current
    // Rebuilt on each composition, so lambdas and effects capture the token current at that time.
    val bearer = "Bearer ${session.token}"

    // Re-check a pending WeChat payment whenever the screen comes back to the foreground.
    DisposableEffect(lifecycleOwner, resumeOrderId) {
        // The observer reads the resumeOrderId captured when the effect ran. Because resumeOrderId
        // is an effect key, the observer is replaced whenever the id changes and never checks an
        // old order.
        val observer = LifecycleEventObserver { _, event ->
            val orderId = resumeOrderId
            if (event == Lifecycle.Event.ON_RESUME && orderId != null) {
                // Runs in the composition's coroutine scope, so the check is cancelled if the
                // screen leaves composition.
                scope.launch { observePaymentStatus(bearer, orderId, resumeOrderIdState, refreshTokenState, errorState) }
            }
        }
        lifecycleOwner.lifecycle.addObserver(observer)
        onDispose { lifecycleOwner.lifecycle.removeObserver(observer) }
    }

    // Receives the same state holders as the ON_RESUME check, so both paths update the same order
    // id, reload counter and error.
    PaymentReturnEffect(bearer, resumeOrderIdState, refreshTokenState, errorState)

    // Reloads when the token changes or refreshToken is bumped, either by the refresh button or by
    // a payment check. On failure the previous overview stays on screen and only
    // the error text is set; a later success clears the error.
    LaunchedEffect(session.token, refreshToken) {
        // While true, the refresh button is disabled and the upsell card is hidden.
        loading = true
        runCatching { CampusApiClient.api.membership(bearer) }
            .onSuccess { overview = it; error = null }
            .onFailure { error = it.message ?: "月卡加载失败" }
        loading = false
    }

    LazyColumn(
        modifier = Modifier.fillMaxSize().padding(padding),
        contentPadding = PaddingValues(16.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp)
    ) {
        item {
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                Text("月卡", style = MaterialTheme.typography.headlineMedium)
                Text(
                    "低价代取件，下单仍由后端复核。微信支付临时关闭，暂不提供月卡和代取件下单。",
                    color = Color.Gray
                )
            }
        }
        // Because a failed reload keeps the previous overview, the active pass stays visible
        // during and after a reload.
        overview?.active?.let { active -> item { LiveCurrentPass(active) } }
        // Appears only after loading ends with no active pass, which also covers a failed first
        // load where the overview is still null.
        if (!loading && overview?.active == null) {
            item { MembershipUpsellCard() }
        }
        item {
            Card(
                shape = RoundedCornerShape(22.dp),
                colors = CardDefaults.cardColors(containerColor = Color(0xFFFFFBE6))
            ) {
                Text(
                    "Runrun 与微信支付暂未开通，当前不提供月卡和代取件下单。",
                    modifier = Modifier.padding(18.dp),
                    color = CampusInk,
                    style = MaterialTheme.typography.titleSmall
                )
            }
        }
        item {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text("月卡套餐", modifier = Modifier.weight(1f), style = MaterialTheme.typography.titleMedium)
                // Disabled while loading, since bumping the key mid-fetch would cancel and restart
                // the running effect.
                TextButton(onClick = { refreshToken += 1 }, enabled = !loading) {
                    Text(if (loading) "加载中…" else "刷新")
                }
            }
        }
        // An empty list when there is no overview yet, so the plan section shows only its header.
        val plans = overview?.plans.orEmpty()
        // Keyed by plan type, so types must be unique within the list; LazyColumn rejects
        // duplicate keys. Plans can only be selected while no pass is active.
        items(plans, key = { it.type }) { plan ->
            LivePlanCard(
                plan = plan,
                enabled = overview?.active == null,
                onClick = { selectedPlan = plan }
            )
        }
        // Placed at the end of the list, below the plans.
        error?.let {
            item { Text(it, color = MaterialTheme.colorScheme.error) }
        }
    }

    // The dialog stays open while a plan is selected. Outside taps and Cancel are ignored while an
    // order is processing, so it cannot close during a purchase.
    selectedPlan?.let { plan ->
        AlertDialog(
            onDismissRequest = { if (!processing) selectedPlan = null },
            confirmButton = {
                Button(
                    onClick = {
                        processing = true
                        scope.launch {
                            // Only a launched WeChat payment records its trade number; the next
                            // ON_RESUME or WeChat's return then asks whether it completed.
                            purchaseMembership(bearer, plan, selectedPlanState, refreshTokenState, context, resumeOrderIdState, errorState, processingState)
                        }
                    },
                    enabled = !processing
                ) {
                    // Both buttons stay disabled until processing is cleared through its holder.
                    Text(if (processing) "正在下单…" else "微信支付")
                }
            },
            dismissButton = { TextButton(onClick = { selectedPlan = null }, enabled = !processing) { Text("取消") } },
            title = { Text("开通 ${plan.title}") },
            text = {
                Text(
                    "${plan.trips} 次代取，¥${formatMembershipMoney(plan.priceCents)}，有效期 30 天。外卖和中件及以上快递可用，每次最高抵扣2元；小件快递不支持使用月卡。 支付成功并经服务端确认后生效。"
                )
            }
        )
    }

}

/**
 * Shows the active pass on a dark card with the plan title, remaining versus total trips, and the
 * expiry date formatted by formatMembershipDate.
 */
@Composable
private fun LiveCurrentPass(active: RemoteActiveMembership) {
    Card(
        shape = RoundedCornerShape(26.dp),
        colors = CardDefaults.cardColors(containerColor = CampusInk)
    ) {
        Column(
            modifier = Modifier.fillMaxWidth().padding(22.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            Text("RUNRUN PASS", color = CampusLime, style = MaterialTheme.typography.labelLarge)
            Text(active.planTitle, color = Color.White, style = MaterialTheme.typography.headlineSmall)
            Text(
                "剩余 ${active.remainingTrips} / ${active.totalTrips} 次",
                color = Color.White,
                style = MaterialTheme.typography.titleMedium
            )
            Text(
                "有效期至 ${formatMembershipDate(active.expiresAt)}",
                color = Color.White.copy(alpha = 0.74f),
                style = MaterialTheme.typography.bodySmall
            )
        }
    }
}

/**
 * Hint card shown when the user has no active pass.
 */
@Composable
private fun MembershipUpsellCard() {
    Card(shape = RoundedCornerShape(22.dp), colors = CardDefaults.cardColors(containerColor = CampusMint)) {
        Column(Modifier.fillMaxWidth().padding(18.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
            Text("当前未开通月卡", color = CampusInk, style = MaterialTheme.typography.titleMedium)
            Text("选择下方套餐开通，代取更省。", color = CampusInk.copy(alpha = 0.7f), style = MaterialTheme.typography.bodySmall)
        }
    }
}

/**
 * Draws one plan row with an icon background color chosen by plan type. The when covers all three
 * types, so a new type needs its own branch here. STUDENT cards also get a translucent lime
 * background. The whole card is clickable only when enabled is true.
 */
@Composable
internal fun LivePlanCard(plan: RemoteMembershipPlan, enabled: Boolean, onClick: () -> Unit) {
    val tint = when (plan.type) {
        RemoteMembershipPlanType.LIGHT -> CampusMint
        RemoteMembershipPlanType.STUDENT -> CampusLime
        RemoteMembershipPlanType.ROOMMATE -> CampusYellow
    }
    Card(
        modifier = Modifier.fillMaxWidth().clickable(enabled = enabled, onClick = onClick),
        colors = CardDefaults.cardColors(
            containerColor = if (plan.type == RemoteMembershipPlanType.STUDENT) {
                CampusLime.copy(alpha = 0.38f)
            } else Color.White
        )
    ) {
        Row(Modifier.padding(15.dp), verticalAlignment = Alignment.CenterVertically) {
            Icon(
                Icons.Filled.ConfirmationNumber,
                contentDescription = null,
                modifier = Modifier.size(42.dp).background(tint, CircleShape).padding(10.dp),
                tint = CampusInk
            )
            Spacer(Modifier.width(13.dp))
            Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(3.dp)) {
                Text(plan.title, style = MaterialTheme.typography.titleSmall)
                Text("${plan.trips} 次 · ${plan.note}", color = Color.Gray, style = MaterialTheme.typography.bodySmall)
            }
            Text("¥${formatMembershipMoney(plan.priceCents)}", style = MaterialTheme.typography.titleLarge)
        }
    }
}

/**
 * Turns cents into yuan with two decimals, for example 990 becomes 9.90 through 990 / 100.0.
 * String.format uses the default locale, so the decimal separator follows the device settings.
 */
private fun formatMembershipMoney(cents: Int) = String.format("%.2f", cents / 100.0)

// Shows an ISO instant as a local date; falls back to the raw value if it can't be parsed.
private fun formatMembershipDate(value: String): String =
    runCatching {
        // The date is taken in the device's time zone, so near midnight the shown day can differ
        // from the UTC day in the value.
        Instant.parse(value).atZone(ZoneId.systemDefault()).format(DateTimeFormatter.ofPattern("yyyy-MM-dd"))
    }.getOrDefault(value)
