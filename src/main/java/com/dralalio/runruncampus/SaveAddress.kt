/*
 * Saves the address editor's form through the campus API and reports back through shared Compose
 * state. It builds one request from the inputs, then sends an update when an address is being
 * edited or a create otherwise. Success closes the editor and bumps the refresh counter so the
 * list reloads; failure sets the error text.
 */
package com.dralalio.runruncampus

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

internal suspend fun saveAddress(
    labelInput: MutableState<String>,
    detailInput: MutableState<String>,
    deliveryZoneOption: MutableState<DeliveryZoneOption>,
    makeDefaultAddress: MutableState<Boolean>,
    authorization: String,
    editingAddress: MutableState<RemoteAddress?>,
    showAddEditor: MutableState<Boolean>,
    refreshAddressListRequest: MutableIntState,
    errorMessage: MutableState<String>,
    saving: MutableState<Boolean>,
) {
    // Label and detail are trimmed, and the zone is sent as its code.
    val address = AddressRequest(
        label = labelInput.value.trim(),
        address = detailInput.value.trim(),
        deliveryZone = deliveryZoneOption.value.code,
        defaultAddress = makeDefaultAddress.value,
    )
    runCatching {
        // Update the address being edited; create a new one when there is none or the update yields nothing
        editingAddress.value?.let { current ->
            CampusApiClient.api.updateAddress(authorization, current.id, address)
        } ?: CampusApiClient.api.createAddress(authorization, address)
    }.onSuccess {
        showAddEditor.value = false
        // Incrementing gives each save a new value, so observers react even to repeated saves.
        refreshAddressListRequest.intValue++
    }.onFailure { errorMessage.value = it.message ?: "地址保存失败" }
    // runCatching has already caught any failure, so saving is cleared after either outcome.
    saving.value = false
}
