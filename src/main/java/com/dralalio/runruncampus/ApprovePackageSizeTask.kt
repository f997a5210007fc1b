/*
 * Approves the package size of one order through the campus API and reports the result through
 * Compose state the caller owns, so the UI recomposes.
 */
package com.dralalio.runruncampus

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

internal class ApprovePackageSizeTask(
    private val authorization: String,
    private val order: RemoteOrder,
    private val packageSizeOrder: MutableState<RemoteOrder?>,
    private val refreshKey: MutableIntState,
    private val packageSizeError: MutableState<String?>,
    private val packageSizeSubmitting: MutableState<Boolean>
) {
    suspend fun execute() {
        runCatching {
            CampusApiClient.api.approvePackageSize(
                authorization,
                order.id
            )
        }.onSuccess {
            packageSizeOrder.value = null
            refreshKey.intValue += 1
        }.onFailure {
            packageSizeError.value = it.message ?: "规格调整确认失败"
        }
        // Runs after both outcomes, so the submitting flag clears even when the call throws.
        packageSizeSubmitting.value = false
    }
}
