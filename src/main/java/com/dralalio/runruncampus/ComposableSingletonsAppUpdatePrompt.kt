/*
 * Supplies the update prompt's message and its two button labels as composable lambdas, each
 * created once and reused across compositions. The message takes no scope, while both labels take
 * a RowScope, matching button content.
 */
package com.dralalio.runruncampus

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance

// Composable lambdas of AppUpdatePrompt, each created once under a fixed key.
@Suppress("UNCHECKED_CAST")
object ComposableSingletonsAppUpdatePromptKt {
    /**
     * The message tells the user the current version stays usable, so this prompt offers an
     * optional update rather than a forced one.
     */
    internal val updateMessageText = composableLambdaInstance(
        key = 769558253,
        tracked = false,
        block = @Composable {
            Text(text = "有新的跑跑校园版本可用。你可以稍后更新，当前版本仍可继续使用。")
        }) as Function2<Composer, Int, Unit>

    internal val downloadButtonText = composableLambdaInstance(
        key = -184479262,
        tracked = false,
        block = @Composable { _: RowScope ->
            Text(text = "前往下载")
        }) as Function3<RowScope, Composer, Int, Unit>

    internal val laterButtonText = composableLambdaInstance(
        key = -1942874189,
        tracked = false,
        block = @Composable { _: RowScope ->
            Text(text = "稍后")
        }) as Function3<RowScope, Composer, Int, Unit>
}
