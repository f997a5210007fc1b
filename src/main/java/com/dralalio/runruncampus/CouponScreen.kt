/*
 * Shows the signed-in user's coupons in a scrolling list, loaded from CampusApiClient.api.coupons
 * with a bearer header built from the session token. A LaunchedEffect loads the data into local
 * state, and the refresh button reruns that effect by changing one of its keys. The list shows, in
 * order, a back/title row, the refresh button, an empty-state card when there is nothing to show,
 * one card per coupon, and the error text last. Two private helpers turn cents into a two-decimal
 * amount and ISO instants into local calendar dates.
 */
package com.dralalio.runruncampus

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Button
import androidx.compose.material3.Card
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
import androidx.compose.ui.unit.dp
import java.time.Instant
import java.time.ZoneId
import java.time.format.DateTimeFormatter

@Composable
fun CouponScreen(padding: PaddingValues, session: AppSession, onBack: () -> Unit) {
    var coupons by remember { mutableStateOf<List<RemoteCoupon>>(emptyList()) }
    var loading by remember { mutableStateOf(true) }
    var errorMessage by remember { mutableStateOf<String?>(null) }
    // Used only as an effect key; each increment restarts the load below.
    var refreshCount by remember { mutableIntStateOf(0) }
    val header = "Bearer ${session.token}"

    // A change to the token or to refreshCount cancels any load still in progress and starts a new
    // one.
    LaunchedEffect(session.token, refreshCount) {
        loading = true
        // Any thrown failure is caught here, so a network or parsing error ends up in errorMessage
        // rather than escaping the effect.
        runCatching { CampusApiClient.api.coupons(header) }
            .onSuccess {
                coupons = it
                errorMessage = null
            }.onFailure {
                // On failure the previous coupons are kept, so older items stay visible above the
                // error text. The fixed fallback text is used when the exception has no message.
                errorMessage = it.message ?: "优惠券加载失败"
            }
        // Cleared after either outcome, which re-enables the refresh button.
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
                Text("我的优惠券", style = MaterialTheme.typography.headlineSmall)
            }
        }
        item {
            Button(onClick = { refreshCount += 1 }, enabled = !loading) {
                Text(if (loading) "刷新中…" else "刷新")
            }
        }
        // Appears only after a successful load that returned no coupons. While loading, or after
        // an error, this card is hidden.
        if (!loading && coupons.isEmpty() && errorMessage == null) {
            item {
                Card {
                    Text(
                        "暂无优惠券，领券中心发放新券后会在这里显示。",
                        modifier = Modifier.padding(16.dp),
                        color = MaterialTheme.colorScheme.onSurfaceVariant
                    )
                }
            }
        }
        // Lazy list keys must be unique, so each coupon id is expected to appear only once. Keying
        // by id keeps item identity stable across refreshes.
        items(coupons, key = { it.id }) { coupon ->
            Card {
                Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
                    Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                        Text("¥${formatCouponMoney(coupon.discountCents)}", style = MaterialTheme.typography.headlineSmall)
                        // Used is checked first, so a coupon that is both used and expired shows
                        // as used.
                        Text(if (coupon.used) "已使用" else if (coupon.expired) "已过期" else "可使用", style = MaterialTheme.typography.titleSmall)
                    }
                    Text(coupon.title, style = MaterialTheme.typography.titleMedium)
                    if (coupon.usedAt != null) Text(
                        "使用于 ${formatCouponDate(coupon.usedAt)}",
                        style = MaterialTheme.typography.bodyMedium,
                        color = MaterialTheme.colorScheme.onSurfaceVariant
                    )
                    Text(
                        "有效期至 ${formatCouponDate(coupon.expiresAt)}",
                        style = MaterialTheme.typography.bodySmall
                    )
                    // A minimum of zero or less shows the no-threshold text instead of a spend
                    // amount.
                    if (coupon.minimumOrderCents > 0) {
                        Text("消费满${formatCouponMoney(coupon.minimumOrderCents)}元可用", style = MaterialTheme.typography.bodySmall)
                    } else {
                        Text("无门槛使用", style = MaterialTheme.typography.bodySmall)
                    }
                }
            }
        }
        errorMessage?.let {
            item {
                Text(it, color = MaterialTheme.colorScheme.error)
            }
        }
    }
}

/**
 * For example, 1250 becomes "12.50". String.format uses the default locale, so some locales show a
 * comma as the decimal separator.
 */
private fun formatCouponMoney(cents: Int): String = "%.2f".format(cents / 100.0)

// Falls back to the raw value when it is not an ISO-8601 instant.
private fun formatCouponDate(value: String): String {
    return runCatching {
        // The date is taken in the device's time zone, so an instant late in the UTC day can show
        // as the next day east of UTC. Any parse failure returns the input string unchanged.
        Instant.parse(value).atZone(ZoneId.systemDefault()).format(DateTimeFormatter.ofPattern("yyyy-MM-dd"))
    }.getOrDefault(value)
}
