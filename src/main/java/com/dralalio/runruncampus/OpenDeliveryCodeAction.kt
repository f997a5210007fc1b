package com.dralalio.runruncampus

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

import kotlinx.coroutines.CoroutineScope

/**
 * Hands the order, the loading, value and error states, and the authorization to showDeliveryCode.
 * This button holds no code state of its own.
 */
@Composable
internal fun OpenDeliveryCodeButton(
    order: RemoteOrder,
    scope: CoroutineScope,
    deliveryCodeOrder: MutableState<RemoteOrder?>,
    deliveryCodeValue: MutableState<String>,
    deliveryCodeError: MutableState<String?>,
    deliveryCodeLoading: MutableState<Boolean>,
    authorization: String
) {
    ActionButton(
        label = "取件码",
        onClick = {
            showDeliveryCode(
                scope = scope,
                deliveryCodeOrder = deliveryCodeOrder,
                deliveryCodeValue = deliveryCodeValue,
                deliveryCodeError = deliveryCodeError,
                deliveryCodeLoading = deliveryCodeLoading,
                authorization = authorization,
                order = order
            )
        }
    )
}
