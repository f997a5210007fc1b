/*
 * Rejects a package size change for one order through the campus API and mirrors the outcome into
 * Compose state the caller owns.
 */
package com.dralalio.runruncampus

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

internal class RejectPackageSizeTask(
    private val authorization: String,
    private val order: RemoteOrder,
    private val packageSizeOrder: MutableState<RemoteOrder?>,
    private val refreshKey: MutableIntState,
    private val packageSizeError: MutableState<String?>,
    private val packageSizeSubmitting: MutableState<Boolean>
) {
    suspend fun execute() {
        runCatching {
            CampusApiClient.api.rejectPackageSize(
                authorization,
                order.id
            )
        }.onSuccess {
            packageSizeOrder.value = null
            // Incrementing gives the key a new value, for example 3 becomes 4, so anything reading
            // it sees a change after the rejection.
            refreshKey.intValue += 1
        }.onFailure {
            packageSizeError.value = it.message ?: "拒绝规格调整失败"
        }
        packageSizeSubmitting.value = false
    }
}
