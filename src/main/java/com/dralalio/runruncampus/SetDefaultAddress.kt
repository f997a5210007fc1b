/*
 * Marks one address as default through the campus API, then bumps the refresh counter so the list
 * reloads, or shows the error text.
 */
package com.dralalio.runruncampus

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

internal suspend fun setDefaultAddress(
    authorization: String,
    address: RemoteAddress,
    refreshAddressListRequest: MutableIntState,
    errorMessage: MutableState<String>,
) {
    // The response status is not checked, so only thrown exceptions reach onFailure.
    runCatching { CampusApiClient.api.setDefaultAddress(authorization, address.id) }
        .onSuccess { refreshAddressListRequest.intValue++ }
        .onFailure { errorMessage.value = it.message ?: "设置默认地址失败" }
}
