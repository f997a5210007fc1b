/*
 * Holds fixed composable lambdas for the feedback screen's text: a button label, section titles,
 * an input hint, and gray status lines for loading and empty records. Each is an object val
 * created once, so every caller gets the same lambda instance.
 */
package com.dralalio.runruncampus

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

object FeedbackScreenSingletons {
    /**
     * The RowScope receiver matches row-based content slots such as a Material3 Button's content.
     */
    val returnButtonLabel: @Composable RowScope.() -> Unit = {
        Text("返回")
    }

    val faqTitle: @Composable LazyItemScope.() -> Unit = {
        Text("常见问题", style = MaterialTheme.typography.titleMedium)
    }

    val submitFeedbackTitle: @Composable LazyItemScope.() -> Unit = {
        Text("提交反馈", style = MaterialTheme.typography.titleMedium)
    }

    /**
     * This has no receiver, so it fits slots that take a plain composable, such as a text field
     * placeholder.
     */
    val inputHint: @Composable () -> Unit = {
        Text("请描述你的问题或建议")
    }

    val myFeedbackTitle: @Composable LazyItemScope.() -> Unit = {
        Text("我的反馈", style = MaterialTheme.typography.titleMedium)
    }

    val loadingText: @Composable LazyItemScope.() -> Unit = {
        Text("正在读取反馈记录…", color = Color.Gray)
    }

    val emptyText: @Composable LazyItemScope.() -> Unit = {
        Text("暂无反馈记录", color = Color.Gray)
    }
}
