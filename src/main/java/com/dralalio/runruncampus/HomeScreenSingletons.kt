/*
 * Holds fixed composable lambdas for home screen text: one lazy-item section title and three
 * row-scoped button labels, each created once as an object val.
 */
package com.dralalio.runruncampus

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

object HomeScreenSingletons {
    val commonServicesTitle: @Composable LazyItemScope.() -> Unit = {
        Text("常用服务", style = MaterialTheme.typography.titleMedium)
    }

    val reloadButtonLabel: @Composable RowScope.() -> Unit = {
        Text("重新加载")
    }

    val viewAllOrdersLabel: @Composable RowScope.() -> Unit = {
        Text("查看全部订单")
    }

    /**
     * This shows the same text as reloadButtonLabel and differs only in its CampusLime color.
     */
    val reloadLimeButtonLabel: @Composable RowScope.() -> Unit = {
        Text("重新加载", color = CampusLime)
    }
}
