package com.dralalio.runruncampus

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

import kotlinx.coroutines.CoroutineScope

/**
 * All issue state, including the draft type and description, goes to showIssues. This button only
 * ties that state to the order and the caller's authorization.
 */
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
        onClick = {
            showIssues(
                scope = scope,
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
    )
}
