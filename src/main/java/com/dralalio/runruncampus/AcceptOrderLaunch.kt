/*
 * A no-argument callback that accepts one order through the API in a coroutine, then either bumps
 * the shared refresh counter or records an error message.
 */
package com.dralalio.runruncampus

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class AcceptOrderLaunch(
    private val scope: CoroutineScope,
    private val authorization: String,
    private val order: RemoteOrder,
    private val refreshKey: MutableIntState,
    private val errorMessage: MutableState<String?>
) : (() -> Unit) {
    override fun invoke() {
        scope.launch {
            runCatching {
                CampusApiClient.api.acceptOrder(authorization = authorization, id = order.id)
            }.onSuccess {
                refreshKey.intValue += 1
            }.onFailure {
                // A failure whose exception has no message falls back to the fixed literal text.
                errorMessage.value = it.message ?: "接单失败"
            }
        }
    }
}
