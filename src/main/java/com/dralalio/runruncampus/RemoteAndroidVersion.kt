/*
 * Latest Android version info; the name and download URL are nullable.
 */
package com.dralalio.runruncampus

data class RemoteAndroidVersion(
    val available: Boolean,
    val latestVersionCode: Int,
    val latestVersionName: String?,
    val downloadUrl: String?
)
