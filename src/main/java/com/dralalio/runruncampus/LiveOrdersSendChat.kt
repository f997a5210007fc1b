/*
 * Posts the trimmed chat input for one order. On success the server's returned message is appended
 * to the local list rather than reloading the list. Failure records an error, and the submitting
 * flag is cleared afterwards.
 */
package com.dralalio.runruncampus

import androidx.compose.runtime.MutableState

internal suspend fun sendChat(
    authorization: String,
    order: RemoteOrder,
    chatContent: MutableState<String>,
    chatMessages: MutableState<List<RemoteOrderChat>>,
    chatError: MutableState<String?>,
    chatSubmitting: MutableState<Boolean>
) {
    runCatching {
        CampusApiClient.api.sendOrderChat(
            authorization,
            order.id,
            OrderChatRequest(chatContent.value.trim())
        )
    }.onSuccess { message ->
        chatMessages.value = chatMessages.value + message
        // The input is cleared only on success, so text from a failed send stays in place for a
        // retry.
        chatContent.value = ""
    }.onFailure { error ->
        chatError.value = error.message ?: "消息发送失败"
    }
    chatSubmitting.value = false
}
