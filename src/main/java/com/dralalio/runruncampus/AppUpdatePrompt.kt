/*
 * Fetches the remote Android release info once when the composable first composes and offers a
 * download dialog when that release passes shouldPromptForUpdate. The promptedVersion state holds
 * the release to show; every dialog action sets it back to null, which hides the dialog. A failed
 * fetch is swallowed, so no dialog appears.
 */
package com.dralalio.runruncampus

import android.content.Intent
import android.net.Uri
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.platform.LocalContext
import androidx.compose.runtime.Composable
import androidx.core.content.pm.PackageInfoCompat
import java.net.URI

// Only newer, available releases with an https download link are offered.
fun shouldPromptForUpdate(
    currentVersionCode: Int,
    release: RemoteAndroidVersion
): Boolean = release.available &&
    release.latestVersionCode > currentVersionCode &&
    runCatching {
        val uri = URI.create(release.downloadUrl.orEmpty())
        uri.scheme.equals("https", ignoreCase = true) && uri.host != null
    }.getOrDefault(false)

@Composable
fun AppUpdatePrompt() {
    val context = LocalContext.current
    var promptedVersion by remember { mutableStateOf<RemoteAndroidVersion?>(null) }

    // The Unit key makes the fetch run once per entry into composition, not on each recomposition.
    LaunchedEffect(Unit) {
        runCatching { CampusApiClient.api.androidVersion() }
            .onSuccess { release ->
                val installed = context.packageManager.getPackageInfo(context.packageName, 0)
                // The installed long version code is narrowed to Int to match the parameter type.
                if (shouldPromptForUpdate(PackageInfoCompat.getLongVersionCode(installed).toInt(), release)) {
                    promptedVersion = release
                }
            }
    }

    // Until a release is set, the composable returns early and draws nothing.
    val release = promptedVersion ?: return
    AlertDialog(
        onDismissRequest = { promptedVersion = null },
        title = { Text("发现新版本 ${release.latestVersionName.orEmpty()}") },
        text = {
            Text(
                "\n当前版本：${BuildConfig.VERSION_NAME}"
            )
        },
        confirmButton = {
            Button(onClick = {
                context.startActivity(
                    Intent(Intent.ACTION_VIEW, Uri.parse(release.downloadUrl.orEmpty()))
                )
                promptedVersion = null
            }) { Text("立即下载") }
        },
        dismissButton = {
            TextButton(onClick = { promptedVersion = null }) { Text("稍后") }
        }
    )
}
