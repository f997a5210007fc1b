package com.dralalio.runruncampus

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

import kotlinx.coroutines.CoroutineScope

/**
 * The unread-count map is handed to showChat along with the messages, draft and loading state.
 * This button only ties them to the order.
 */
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
        onClick = {
            showChat(
                chatOrder = chatOrder,
                chatMessages = chatMessages,
                chatContent = chatContent,
                scope = scope,
                chatLoading = chatLoading,
                chatError = chatError,
                authorization = authorization,
                chatUnreadCounts = chatUnreadCounts,
                order = order
            )
        }
    )
}
