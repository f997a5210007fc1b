/*
 * Checks a payment's status with the server, triggered by a composable effect whenever the
 * payment-return broadcast arrives. The receiver reads the pending trade number when the broadcast
 * lands and launches the check in the composition's scope. The check clears the pending number
 * once the status leaves PENDING, bumps the refresh counter on any successful reply, or stores an
 * error message.
 */
package com.dralalio.runruncampus

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.platform.LocalContext
import androidx.core.content.ContextCompat
import com.dralalio.runruncampus.wxapi.WXPayEntryActivity
import kotlinx.coroutines.launch

internal suspend fun observePaymentStatus(
    authorization: String,
    outTradeNo: String,
    pendingPaymentNoState: MutableState<String?>,
    refreshKeyState: MutableIntState,
    errorMessageState: MutableState<String?>
) {
    runCatching {
        CampusApiClient.api.paymentStatus(authorization, outTradeNo)
    }.onSuccess { payment ->
        if (payment.status != RemotePaymentStatus.PENDING) pendingPaymentNoState.value = null
        refreshKeyState.intValue += 1
    }.onFailure { error ->
        errorMessageState.value = error.message ?: "支付状态确认失败，请手动刷新"
    }
}

/**
 * WXPayEntryActivity broadcasts when WeChat returns; a launched payment, if one is pending, is then
 * checked at once.
 */
@Composable
internal fun PaymentReturnEffect(
    authorization: String,
    pendingPaymentNoState: MutableState<String?>,
    refreshKeyState: MutableIntState,
    errorMessageState: MutableState<String?>
) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // If the context or token changes, the old receiver is unregistered and a new one captures the
    // current token.
    DisposableEffect(context, authorization) {
        val receiver = object : BroadcastReceiver() {
            override fun onReceive(receiverContext: Context, intent: Intent) {
                // Read at receive time, not at registration, so the latest pending number is used;
                // null means nothing to check.
                val outTradeNo = pendingPaymentNoState.value ?: return
                scope.launch { observePaymentStatus(authorization, outTradeNo, pendingPaymentNoState, refreshKeyState, errorMessageState) }
            }
        }
        // RECEIVER_NOT_EXPORTED keeps broadcasts from other apps out.
        ContextCompat.registerReceiver(
            context, receiver, IntentFilter(WXPayEntryActivity.ACTION_PAYMENT_RETURNED), ContextCompat.RECEIVER_NOT_EXPORTED
        )
        onDispose { context.unregisterReceiver(receiver) }
    }
}
