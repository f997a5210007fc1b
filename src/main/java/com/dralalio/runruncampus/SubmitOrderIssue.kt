package com.dralalio.runruncampus

import androidx.compose.runtime.MutableState

/**
 * Posts an issue of the selected type with the trimmed description and appends the server's
 * returned issue to the list. It clears the description only on success, stores an error on
 * failure, and ends the submitting state either way.
 */
internal suspend fun submitOrderIssue(
    authorization: String,
    order: RemoteOrder,
    issueTypeState: MutableState<RemoteOrderIssueType>,
    issueDescriptionState: MutableState<String>,
    orderIssuesState: MutableState<List<RemoteOrderIssue>>,
    issueErrorState: MutableState<String?>,
    issueSubmittingState: MutableState<Boolean>
) {
    runCatching {
        CampusApiClient.api.createOrderIssue(
            authorization,
            order.id,
            CreateOrderIssueRequest(
                type = issueTypeState.value,
                description = issueDescriptionState.value.trim()
            )
        )
    }.onSuccess { issue ->
        orderIssuesState.value = orderIssuesState.value + issue
        // Keeps the text on failure so the user can resend it.
        issueDescriptionState.value = ""
    }.onFailure { error ->
        issueErrorState.value = error.message ?: "异常反馈提交失败"
    }
    // Runs after both outcomes, so a failed request also ends the submitting state.
    issueSubmittingState.value = false
}
