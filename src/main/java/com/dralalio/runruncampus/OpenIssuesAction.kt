/*
 * Opens the issue dialog for an order. OpenIssuesButton passes an OrderIssueAction to
 * ActionButton, and a tap calls showIssues. showIssues points issueOrder at the order, resets the
 * issue list and the draft, then loads existing issues in a coroutine on the given scope. Results
 * go into orderIssues and failures into issueError, while issuesLoading stays true until the
 * request ends.
 */
package com.dralalio.runruncampus

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

@Composable
internal fun OpenIssuesButton(
    order: RemoteOrder,
    scope: CoroutineScope,
    issueOrder: MutableState<RemoteOrder?>,
    orderIssues: MutableState<List<RemoteOrderIssue>>,
    issueType: MutableState<RemoteOrderIssueType>,
    issueDescription: MutableState<String>,
    issueError: MutableState<String?>,
    issuesLoading: MutableState<Boolean>,
    authorization: String
) {
    ActionButton(
        label = "异常",
        onClick = OrderIssueAction(order, scope, authorization, issueOrder, orderIssues, issueType, issueDescription, issueError, issuesLoading)
    )
}

/**
 * Holds the order and every shared dialog state. Each tap repeats the same reset, so reopening the
 * dialog discards an unsent draft.
 */
internal class OrderIssueAction(
    private val order: RemoteOrder,
    private val coroutineScope: CoroutineScope,
    private val authorization: String,
    private val issueOrder: MutableState<RemoteOrder?>,
    private val orderIssues: MutableState<List<RemoteOrderIssue>>,
    private val issueType: MutableState<RemoteOrderIssueType>,
    private val issueDescription: MutableState<String>,
    private val issueError: MutableState<String?>,
    private val issuesLoading: MutableState<Boolean>
) : (() -> Unit) {
    override fun invoke() {
        showIssues(
            scope = coroutineScope,
            issueOrder = issueOrder,
            orderIssues = orderIssues,
            issueType = issueType,
            issueDescription = issueDescription,
            issueError = issueError,
            issuesLoading = issuesLoading,
            authorization = authorization,
            order = order
        )
    }
}

/**
 * Opens the issue dialog for the order with a fresh draft (type OTHER, no description) and loads
 * the issues already reported on it.
 */
internal fun showIssues(
    scope: CoroutineScope,
    issueOrder: MutableState<RemoteOrder?>,
    orderIssues: MutableState<List<RemoteOrderIssue>>,
    issueType: MutableState<RemoteOrderIssueType>,
    issueDescription: MutableState<String>,
    issueError: MutableState<String?>,
    issuesLoading: MutableState<Boolean>,
    authorization: String,
    order: RemoteOrder
) {
    issueOrder.value = order
    // The list is emptied before the request, so another order's issues never appear under this
    // one while loading.
    orderIssues.value = emptyList()
    issueType.value = RemoteOrderIssueType.OTHER
    issueDescription.value = ""
    issueError.value = null
    issuesLoading.value = true
    scope.launch {
        // The order id selects whose issues are fetched, and the authorization string is passed
        // through unchanged.
        runCatching { CampusApiClient.api.orderIssues(authorization, order.id) }
            .onSuccess { orderIssues.value = it }
            .onFailure { issueError.value = it.message ?: "异常记录加载失败" }
        // Reached after either branch, so the loading state ends even when the request fails.
        issuesLoading.value = false
    }
}
