/*
 * Shows the approve button's text, switching to the in-progress label while this application's id
 * matches the id currently being processed.
 */
package com.dralalio.runruncampus

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

@Composable
internal fun RowScope.ApproveCourierButtonLabel(
    application: RemoteCourierCertification,
    processingId: MutableState<Long?>
) {
    Text(if (processingId.value == application.id) "处理中…" else "通过")
}
