/*
 * Formats a push failure message; a null error code prints as unknown.
 */
package com.dralalio.runruncampus

fun safePushFailureLog(action: String, errorCode: String?): String {
    return "$action 失败，错误码：${errorCode ?: "unknown"}"
}
