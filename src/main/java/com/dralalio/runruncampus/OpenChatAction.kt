/*
 * Opens the chat for an order. OpenChatButton passes an OrderChatAction to ActionButton, and a tap
 * calls showChat. showChat resets the shared chat states right away, so the dialog opens empty. It
 * then fetches the messages in a coroutine on the given scope and updates the messages, unread
 * counts, error and loading states when the request ends.
 */
package com.dralalio.runruncampus

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

@Composable
internal fun OpenChatButton(
    order: RemoteOrder,
    chatOrder: MutableState<RemoteOrder?>,
    chatMessages: MutableState<List<RemoteOrderChat>>,
    chatContent: MutableState<String>,
    scope: CoroutineScope,
    chatLoading: MutableState<Boolean>,
    chatError: MutableState<String?>,
    authorization: String,
    chatUnreadCounts: MutableState<Map<Long, Long>>
) {
    ActionButton(
        label = "聊天",
        onClick = OrderChatAction(order, chatOrder, chatMessages, chatContent, scope, chatLoading, chatError, authorization, chatUnreadCounts)
    )
}

/**
 * Captures the order, scope, authorization and all shared chat states, so each tap reopens the
 * same order's chat with a fresh reset.
 */
internal class OrderChatAction(
    private val order: RemoteOrder,
    private val chatOrder: MutableState<RemoteOrder?>,
    private val chatMessages: MutableState<List<RemoteOrderChat>>,
    private val chatContent: MutableState<String>,
    private val coroutineScope: CoroutineScope,
    private val chatLoading: MutableState<Boolean>,
    private val chatError: MutableState<String?>,
    private val authorization: String,
    private val chatUnreadCounts: MutableState<Map<Long, Long>>
) : (() -> Unit) {
    override fun invoke() {
        showChat(
            chatOrder = chatOrder,
            chatMessages = chatMessages,
            chatContent = chatContent,
            scope = coroutineScope,
            chatLoading = chatLoading,
            chatError = chatError,
            authorization = authorization,
            chatUnreadCounts = chatUnreadCounts,
            order = order
        )
    }
}

/**
 * Opens the chat for the order with an empty draft and loads its messages. Once they are loaded the
 * order's unread count is dropped, since the server counts them read when they are fetched.
 */
internal fun showChat(
    chatOrder: MutableState<RemoteOrder?>,
    chatMessages: MutableState<List<RemoteOrderChat>>,
    chatContent: MutableState<String>,
    scope: CoroutineScope,
    chatLoading: MutableState<Boolean>,
    chatError: MutableState<String?>,
    authorization: String,
    chatUnreadCounts: MutableState<Map<Long, Long>>,
    order: RemoteOrder
) {
    chatOrder.value = order
    // The list is cleared before the fetch, so messages from a previously opened order never show
    // while this one loads.
    chatMessages.value = emptyList()
    chatContent.value = ""
    chatError.value = null
    chatLoading.value = true
    scope.launch {
        runCatching { CampusApiClient.api.orderChat(authorization, order.id) }
            .onSuccess {
                chatMessages.value = it
                // Subtracting a key from a map gives a new map without that entry, and assigning
                // the new map is what Compose observes. Example: {7=3, 9=1} minus 7 gives {9=1}.
                chatUnreadCounts.value = chatUnreadCounts.value - order.id
            }
            .onFailure { chatError.value = it.message ?: "消息加载失败" }
        // This line runs after success and failure alike, because runCatching turns a thrown
        // request error into the failure branch and the coroutine carries on.
        chatLoading.value = false
    }
}
