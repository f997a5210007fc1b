/*
 * Click handler that marks one application as in progress and then launches its approval in the
 * given scope. The approval call later clears processingId, which ends the in-progress state.
 */
package com.dralalio.runruncampus

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class ApproveCourierClickAction(
    private val application: RemoteCourierCertification,
    private val scope: CoroutineScope,
    private val processingId: MutableState<Long?>,
    private val authorization: String,
    private val revision: MutableIntState,
    private val errorMessage: MutableState<String?>
) : () -> Unit {
    override fun invoke() {
        // An application without an id returns here, so nothing is marked or sent.
        val id = application.id ?: return
        // Set before launching so the label switches at once, before the request finishes.
        processingId.value = id
        scope.launch {
            approveCourierCertification(authorization, id, revision, errorMessage, processingId)
        }
    }
}
