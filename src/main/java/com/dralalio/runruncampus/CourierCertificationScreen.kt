/*
 * Shows the courier's certification status from the campus API and lets them photograph a student
 * card to attach to an application. A LaunchedEffect keyed on the session token and a revision
 * counter loads the status, and incrementing revision (from the refresh button or after an upload)
 * reloads it. Taking a photo happens in two steps: takeStudentCardPhoto creates a cache file and
 * records it in pendingPhotoFile, then the camera callback reads it back, creates an application
 * if needed, uploads the photo and deletes the file. Errors from every step go into one
 * errorMessage shown at the end of the list.
 */
package com.dralalio.runruncampus

import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.core.content.FileProvider
import java.io.File
import java.time.Instant
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.launch
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody

@Composable
fun CourierCertificationScreen(padding: PaddingValues, session: AppSession, onBack: () -> Unit) {
    var certification by remember { mutableStateOf<RemoteCourierCertification?>(null) }
    var uploadingPhoto by remember { mutableStateOf(false) }
    // Saveable so the recorded file survives activity recreation while the camera app is in front,
    // letting the result callback still find and clean up the file.
    var pendingPhotoFile by rememberSaveable { mutableStateOf<File?>(null) }
    var loading by remember { mutableStateOf(true) }
    var errorMessage by remember { mutableStateOf<String?>(null) }
    // Serves only as a LaunchedEffect key; its value is never read, and each increment triggers a
    // fresh status load.
    var revision by remember { mutableIntStateOf(0) }
    val scope = rememberCoroutineScope()
    val context = LocalContext.current
    // Rebuilt on each composition from the current token, so requests always use the session's
    // latest token.
    val authorization = "Bearer ${session.token}"

    val takePhotoLauncher = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.TakePicture()
    ) { success ->
        val photoFile = pendingPhotoFile
        // Uploads only when the camera reports a capture and the file is still known; any other
        // outcome goes to the cleanup branch.
        if (success && photoFile != null) {
            uploadingPhoto = true
            scope.launch {
                runCatching {
                    // Reuse a pending application; otherwise create one before uploading.
                    val application = certification
                        ?.takeIf { it.status == RemoteCourierCertificationStatus.PENDING && it.id != null }
                        ?: CampusApiClient.api.submitCourierCertification(
                            authorization = authorization,
                            request = CourierCertificationRequest()
                        )
                    // A submit response without an id makes error() throw, and onFailure turns
                    // that message into errorMessage.
                    val applicationId = application.id
                        ?: error("认证申请创建失败，请重试")
                    val image = MultipartBody.Part.createFormData(
                        "file",
                        photoFile.name,
                        RequestBody.create("image/jpeg".toMediaTypeOrNull(), photoFile)
                    )
                    // The certification returned by the upload becomes the screen's state at once,
                    // before the reload below completes.
                    CampusApiClient.api.uploadStudentCard(
                        authorization = authorization,
                        id = applicationId,
                        file = image
                    )
                }.onSuccess { latest ->
                    certification = latest
                    // Forces a reload so the card reflects the server's full state after the
                    // upload.
                    revision++
                }.onFailure {
                    errorMessage = it.message ?: "学生证照片上传失败，请重试"
                }
                // Runs after both success and failure, so the temporary photo never outlives the
                // attempt.
                photoFile.delete()
                pendingPhotoFile = null
                uploadingPhoto = false
            }
        } else {
            // A cancelled or failed capture may leave an empty temp file behind, so it is deleted
            // here.
            photoFile?.delete()
            pendingPhotoFile = null
            // When success is true but the file reference was lost, the file is cleared without
            // showing any message.
            if (!success) errorMessage = "未拍摄学生证照片"
        }
    }

    fun takeStudentCardPhoto() {
        runCatching {
            // mkdirs is harmless when the directory already exists, and each photo gets a unique
            // temp name inside it.
            val directory = File(context.cacheDir, "student-card").apply { mkdirs() }
            val photoFile = File.createTempFile("student-card-", ".jpg", directory)
            // Recorded before launching so the result callback can locate the file that the camera
            // writes to.
            pendingPhotoFile = photoFile
            // getUriForFile throws IllegalArgumentException for files outside the provider's
            // configured paths; that exception, like a launch failure, is handled by onFailure.
            val photoUri = FileProvider.getUriForFile(
                context,
                "com.dralalio.runruncampus.fileprovider",
                photoFile
            )
            takePhotoLauncher.launch(photoUri)
        }.onFailure { error ->
            pendingPhotoFile?.delete()
            pendingPhotoFile = null
            errorMessage = error.message ?: "无法启动相机"
        }
    }

    // Changing the token or revision cancels any load still running and starts a new one.
    LaunchedEffect(session.token, revision) {
        loading = true
        runCatching { CampusApiClient.api.courierCertification(authorization) }
            .onSuccess {
                certification = it
                // A successful load also clears earlier errors, including a previous upload
                // failure.
                errorMessage = null
            }
            .onFailure { if (it is CancellationException) throw it; errorMessage = it.message ?: "认证状态加载失败" }
        loading = false
    }

    LazyColumn(
        modifier = Modifier.fillMaxSize().padding(padding),
        contentPadding = PaddingValues(16.dp),
        verticalArrangement = Arrangement.spacedBy(14.dp)
    ) {
        item {
            Row(verticalAlignment = Alignment.CenterVertically) {
                TextButton(onClick = onBack) { Text("‹") }
                Text("骑手认证", style = MaterialTheme.typography.headlineSmall)
            }
        }
        item {
            // Disabled while loading so repeated taps cannot queue extra reloads.
            Button(onClick = { revision++ }, enabled = !loading) {
                Text(if (loading) "刷新中…" else "刷新状态")
            }
        }
        // The status card and the photo section appear only after a certification has been loaded
        // at least once.
        certification?.let { state ->
            item {
                Card(colors = CardDefaults.cardColors(containerColor = Color.White)) {
                    Column(
                        modifier = Modifier.fillMaxWidth().padding(16.dp),
                        verticalArrangement = Arrangement.spacedBy(6.dp)
                    ) {
                        Text("当前状态：${certificationStatusLabel(state.status)}", color = certificationStatusColor(state.status), style = MaterialTheme.typography.titleMedium)
                        when (state.status) {
                            RemoteCourierCertificationStatus.NOT_APPLIED ->
                                Text("拍摄学生证照片并由管理员审核通过后，即可接单。")
                            RemoteCourierCertificationStatus.PENDING ->
                                Text(
                                    when {
                                        // approved is checked first: an already approved courier
                                        // whose update is pending is told their old eligibility
                                        // remains, even if a photo is uploaded.
                                        state.approved -> "更新审核中，原接单资格暂时保留。"
                                        state.photoUploaded -> "学生证照片已提交，请等待审核。"
                                        else -> "请拍摄并上传学生证照片。"
                                    }
                                )
                            RemoteCourierCertificationStatus.APPROVED ->
                                Text("认证已通过，可以正常接单。")
                            RemoteCourierCertificationStatus.REJECTED ->
                                Text("驳回原因：${state.rejectionReason ?: "资料未通过审核"}", color = MaterialTheme.colorScheme.error)
                        }
                        Text("学生证照片：${if (state.photoUploaded) "已上传" else "未上传"}")
                        state.submittedAt?.let { Text("提交时间：${formatCertificationTime(it)}", color = Color.Gray, style = MaterialTheme.typography.bodySmall) }
                        state.reviewedAt?.let { Text("审核时间：${formatCertificationTime(it)}", color = Color.Gray, style = MaterialTheme.typography.bodySmall) }
                        state.reviewerName?.let { Text("审核人：$it", color = Color.Gray, style = MaterialTheme.typography.bodySmall) }
                    }
                }
            }
            item {
                Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    Text("认证材料", style = MaterialTheme.typography.titleMedium)
                    Text("只需拍摄一张清晰、完整的学生证照片；照片仅授权审核员查看。", color = Color.Gray, style = MaterialTheme.typography.bodySmall)
                    Button(
                        onClick = { takeStudentCardPhoto() },
                        enabled = !uploadingPhoto
                    ) {
                        Text(
                            when {
                                uploadingPhoto -> "正在提交…"
                                state.status == RemoteCourierCertificationStatus.NOT_APPLIED -> "拍摄并提交学生证"
                                state.photoUploaded -> "重新拍摄学生证"
                                else -> "拍摄并上传学生证"
                            }
                        )
                    }
                }
            }
        }
        // The spinner shows only on the first load; later refreshes keep the old card visible.
        if (loading && certification == null) {
            item { CircularProgressIndicator() }
        }
        // The error stays visible until a later successful load clears it.
        errorMessage?.let { item { Text(it, color = MaterialTheme.colorScheme.error) } }
    }
}

/**
 * Exhaustive over the four statuses, so adding a status without a label will not compile.
 */
private fun certificationStatusLabel(status: RemoteCourierCertificationStatus): String = when (status) {
    RemoteCourierCertificationStatus.APPROVED -> "已通过"
    RemoteCourierCertificationStatus.PENDING -> "待审核"
    RemoteCourierCertificationStatus.REJECTED -> "已驳回"
    RemoteCourierCertificationStatus.NOT_APPLIED -> "未申请"
}

/**
 * Only APPROVED and REJECTED get their own colours; PENDING and NOT_APPLIED both fall to gray.
 */
private fun certificationStatusColor(status: RemoteCourierCertificationStatus): Color = when (status) {
    RemoteCourierCertificationStatus.APPROVED -> CampusGreen
    RemoteCourierCertificationStatus.REJECTED -> Color(0xFFB3261E)
    else -> Color.Gray
}

/**
 * Parses an ISO-8601 instant such as one ending in Z and shows it in the device's time zone as
 * year-month-day hour:minute. Any text that Instant.parse rejects, for example a local time
 * without an offset, is returned unchanged rather than causing an error.
 */
fun formatCertificationTime(value: String): String =
    runCatching {
        Instant.parse(value).atZone(ZoneId.systemDefault()).format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm"))
    }.getOrDefault(value)
