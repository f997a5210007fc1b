/*
 * Renders one courier certification as a card with the courier's name, phone, photo-upload status
 * and optional submission time, followed by approve and reject buttons. Approval goes through
 * ApproveCourierClickAction, which is handed the shared processingId, revision and errorMessage
 * states. Rejection goes through RejectCourierClickAction, which is handed only the
 * rejectionApplication and rejectionReason states. Both buttons are disabled whenever processingId
 * is non-null.
 */
package com.dralalio.runruncampus

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.CoroutineScope

internal class CourierReviewCardContent(
    private val certification: RemoteCourierCertification,
    private val scope: CoroutineScope,
    private val authorization: String,
    private val processingId: MutableState<Long?>,
    private val revision: MutableIntState,
    private val errorMessage: MutableState<String?>,
    private val rejectionApplication: MutableState<RemoteCourierCertification?>,
    private val rejectionReason: MutableState<String>,
) {
    /**
     * Declared on ColumnScope, so it can only be called inside a Column; it adds its own inner
     * padded Column.
     */
    @Composable
    fun ColumnScope.CardContent() {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(6.dp),
        ) {
            Text(
                certification.courierName,
                style = MaterialTheme.typography.titleMedium,
            )
            Text("手机号：" + certification.phone)
            Text("学生证照片：" + if (certification.photoUploaded) "已上传" else "未上传")
            // When there is no submission time, the line is left out instead of being shown empty.
            certification.submittedAt?.let {
                Text(
                    "提交时间：" + formatCertificationTime(it),
                    style = MaterialTheme.typography.bodySmall,
                    color = Color.Gray,
                )
            }
            Row(
                horizontalArrangement = Arrangement.spacedBy(10.dp),
            ) {
                Button(
                    onClick = remember(certification, scope, authorization) {
                        ApproveCourierClickAction(
                            application = certification,
                            scope = scope,
                            processingId = processingId,
                            authorization = authorization,
                            revision = revision,
                            errorMessage = errorMessage
                        )
                    },
                    enabled = processingId.value == null &&
                            certification.photoUploaded,
                    content = {
                        ApproveCourierButtonLabel(application = certification, processingId = processingId)
                    }
                )
                TextButton(
                    onClick = remember(certification) {
                        RejectCourierClickAction(
                            application = certification,
                            rejectionApplication = rejectionApplication,
                            rejectionReason = rejectionReason
                        )
                    },
                    enabled = processingId.value == null,
                    content = { Text("驳回") }
                )
            }
        }
    }
}
