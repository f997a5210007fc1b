/*
 * Hosts the Compose app and passes push-notification extras into it. The order id and destination
 * are read from the launch intent in onCreate and from each later intent in onNewIntent, then kept
 * in observable state. RunRunCampusApp receives them along with callbacks that reset them to null
 * once handled.
 */
package com.dralalio.runruncampus

import android.content.Intent
import android.os.Bundle

import androidx.activity.ComponentActivity
import androidx.activity.enableEdgeToEdge
import androidx.activity.compose.setContent
import androidx.compose.runtime.mutableStateOf

class MainActivity : ComponentActivity() {
    /**
     * Compose state, so a write from onNewIntent recomposes the content with the new value.
     */
    private val pendingPushOrderId = mutableStateOf<Long?>(null)
    private val pendingPushDestination = mutableStateOf<String?>(null)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        pendingPushOrderId.value = pushOrderId(intent)
        pendingPushDestination.value = pushDestination(intent)
        CampusApiClient.initialize()
        enableEdgeToEdge()
        setContent {
            CampusTheme {
                RunRunCampusApp(
                    pendingPushOrderId = pendingPushOrderId.value,
                    onPushOrderHandled = { pendingPushOrderId.value = null },
                    pendingPushDestination = pendingPushDestination.value,
                    onPushDestinationHandled = { pendingPushDestination.value = null }
                )
                AppUpdatePrompt()
            }
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Replaces the activity's stored intent so later getIntent calls return this newest one.
        setIntent(intent)
        pendingPushOrderId.value = pushOrderId(intent)
        pendingPushDestination.value = pushDestination(intent)
    }

    private fun pushOrderId(intent: Intent): Long? {
        val orderId = intent.getLongExtra(EXTRA_PUSH_ORDER_ID, -1L)
        // A missing extra yields the -1 default, so it maps to null, as do zero and other negative
        // ids.
        return orderId.takeIf { it > 0L }
    }

    private fun pushDestination(intent: Intent): String? {
        // Only the one destination value COURIER_CERTIFICATION is accepted; any other string, or
        // no extra, becomes null.
        return intent.getStringExtra(EXTRA_PUSH_DESTINATION)
            ?.takeIf { it == "COURIER_CERTIFICATION" }
    }

    companion object {
        const val EXTRA_PUSH_ORDER_ID = "push_order_id"
        const val EXTRA_PUSH_DESTINATION = "push_destination"
    }
}
