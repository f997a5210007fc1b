/*
 * Holds two fixed composable lambdas for a courier certification view as fields of one object: a
 * "Back" label that needs a Row scope and a grey "reading certification status…" message that
 * needs a lazy list item scope.
 */
package com.dralalio.runruncampus

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

@Suppress("unused", "deprecation", "FunctionName", "ktlint:standard:function-naming")
internal object ComposableSingletonsCourierCertificationScreenKt {
    @JvmField
    @Suppress("ObjectPropertyName")
    var backButtonText: @Composable RowScope.() -> Unit = {
                Text("返回")
            }

    /**
     * The receiver is LazyItemScope, so this lambda can only be invoked as the content of a lazy
     * list item.
     */
    @JvmField
    @Suppress("ObjectPropertyName")
    var loadingText: @Composable LazyItemScope.() -> Unit = {
                Text("正在读取认证状态…", color = Color.Gray)
            }
}
