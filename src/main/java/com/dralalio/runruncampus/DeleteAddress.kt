/*
 * Deletes one saved address through the campus API. On success it bumps the shared refresh counter
 * so the address list reloads; otherwise it puts the error text into the shared message state.
 */
package com.dralalio.runruncampus

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

internal suspend fun deleteAddress(
    authorization: String,
    address: RemoteAddress,
    refreshAddressListRequest: MutableIntState,
    errorMessage: MutableState<String?>,
) {
    runCatching {
        val response = CampusApiClient.api.deleteAddress(authorization, address.id)
        // A non-successful HTTP status throws here, so it reaches onFailure with this check's
        // message.
        check(response.isSuccessful) { "删除失败" }
    }.onSuccess { refreshAddressListRequest.intValue++ }
        .onFailure { errorMessage.value = it.message ?: "地址删除失败" }
}
