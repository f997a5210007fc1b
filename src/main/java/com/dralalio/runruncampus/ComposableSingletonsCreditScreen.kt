/*
 * Holds fixed composable lambdas with the credit screen's static text, defined once as object
 * properties. The RowScope lambdas fit button content slots, and the LazyItemScope lambdas fit
 * lazy list item slots.
 */
package com.dralalio.runruncampus

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

object ComposableSingletonsCreditScreenKt {
  /**
   * RowScope receiver means it can only be passed where row-scoped content is expected, such as a
   * button's content.
   */
  internal val backButtonText: @Composable RowScope.() -> Unit = {
    Text("返回")
  }

  internal val myCreditTitle: @Composable LazyItemScope.() -> Unit = {
    Text("我的信用", style = MaterialTheme.typography.headlineMedium)
  }

  internal val loadingText: @Composable LazyItemScope.() -> Unit = {
    Text("正在读取信用记录…", color = Color.Gray)
  }

  internal val reloadButtonText: @Composable RowScope.() -> Unit = {
    Text("重新加载")
  }

  /**
   * Gray text saying that risk flags are only for manual review.
   */
  internal val riskNoticeText: @Composable LazyItemScope.() -> Unit = {
    Text(
      "风险提示只用于人工审核。平台确认后才会产生信用变动；如有异议，可在帮助与反馈中提交申诉。",
      color = Color.Gray,
    )
  }

  internal val creditRecordsTitle: @Composable LazyItemScope.() -> Unit = {
    Text("信用记录", style = MaterialTheme.typography.titleLarge)
  }

  /**
   * Empty-state text shown when there are no credit records.
   */
  internal val emptyRecordsText: @Composable LazyItemScope.() -> Unit = {
    Text("暂无信用变动，当前保持初始信用分。", color = Color.Gray)
  }
}
