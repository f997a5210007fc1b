/*
 * Click handler that starts rejecting one application by storing it in shared state and resetting
 * the reason text.
 */
package com.dralalio.runruncampus

import androidx.compose.runtime.MutableState

internal class RejectCourierClickAction(
    private val application: RemoteCourierCertification,
    private val rejectionApplication: MutableState<RemoteCourierCertification?>,
    private val rejectionReason: MutableState<String>
) : () -> Unit {
    override fun invoke() {
        rejectionApplication.value = application
        // Reset so a reason typed for an earlier application doesn't carry over.
        rejectionReason.value = ""
    }
}
