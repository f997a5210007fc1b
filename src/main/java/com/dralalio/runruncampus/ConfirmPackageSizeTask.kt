/*
 * Confirms a package size for one order by sending the chosen service type, and reports the result
 * through caller-owned Compose state: success clears the pending order and bumps the refresh key,
 * while failure stores the error text.
 */
package com.dralalio.runruncampus

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

internal class ConfirmPackageSizeTask(
    private val authorization: String,
    private val order: RemoteOrder,
    private val selectedPackageServiceType: MutableState<String?>,
    private val packageSizeOrder: MutableState<RemoteOrder?>,
    private val refreshKey: MutableIntState,
    private val packageSizeError: MutableState<String?>,
    private val packageSizeSubmitting: MutableState<Boolean>
) {
    suspend fun execute() {
        runCatching {
            CampusApiClient.api.confirmPackageSize(
                authorization,
                order.id,
                ConfirmPackageSizeRequest(selectedPackageServiceType.value ?: order.serviceType)
            )
        }.onSuccess {
            packageSizeOrder.value = null
            refreshKey.intValue += 1
        }.onFailure {
            packageSizeError.value = it.message ?: "规格确认失败"
        }
        packageSizeSubmitting.value = false
    }
}
