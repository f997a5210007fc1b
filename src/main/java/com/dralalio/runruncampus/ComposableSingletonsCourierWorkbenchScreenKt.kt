/*
 * Keeps fixed UI fragments for a courier workbench view as composable lambdas on one object, so
 * each can be passed directly as content. Fields with a RowScope receiver are button-style labels:
 * reload, refresh and view orders. Fields with a LazyItemScope receiver are list items: a summary
 * title, a loading spinner and a service-fee disclaimer. The fields are independent and no call
 * order is required. Each one takes its styling from MaterialTheme or the app's Campus colours
 * when it is composed.
 */
package com.dralalio.runruncampus

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

@Suppress("unused", "deprecation", "FunctionName", "ktlint:standard:function-naming")
internal object ComposableSingletonsCourierWorkbenchScreenKt {
    /**
     * Heading text meaning "today's business", styled with titleMedium so it stands out as the
     * summary section title within the list.
     */
    @JvmField
    @Suppress("ObjectPropertyName")
    var todaySummaryTitle: @Composable LazyItemScope.() -> Unit = {
                Text("今日经营", style = MaterialTheme.typography.titleMedium)
            }

    /**
     * "Reload" and the "Refresh" label below are separate fields with different wording, so
     * changing one leaves the other as it is.
     */
    @JvmField
    @Suppress("ObjectPropertyName")
    var reloadButtonText: @Composable RowScope.() -> Unit = {
                Text("重新加载")
            }

    @JvmField
    @Suppress("ObjectPropertyName")
    var refreshButtonText: @Composable RowScope.() -> Unit = {
                Text("刷新")
            }

    /**
     * Only the width is fixed at 28dp. No height modifier is applied, so the height is left to the
     * indicator's own sizing.
     */
    @JvmField
    @Suppress("ObjectPropertyName")
    var loadingIndicator: @Composable LazyItemScope.() -> Unit = {
                CircularProgressIndicator(modifier = Modifier.width(28.dp))
            }

    /**
     * The note states that the fee total is the service fees users paid on completed orders, not
     * income the courier can withdraw. It sits on CampusYellow at 35% alpha with 14dp padding and
     * 14dp rounded corners.
     */
    @JvmField
    @Suppress("ObjectPropertyName")
    var serviceFeeNoteText: @Composable LazyItemScope.() -> Unit = {
                Text(
                    text = "订单服务费为已完成订单的用户实付服务费统计，不代表骑手可提现收入；收入分账与结算功能尚未开放。",
                    modifier =
                        Modifier
                            .fillMaxWidth()
                            .background(
                                CampusYellow.copy(alpha = 0.35f),
                                RoundedCornerShape(14.dp)
                            )
                            .padding(14.dp),
                    color = CampusInk,
                    style = MaterialTheme.typography.bodySmall
                )
            }

    /**
     * Button label meaning "view pending and in-progress orders".
     */
    @JvmField
    @Suppress("ObjectPropertyName")
    var viewOrdersButtonText: @Composable RowScope.() -> Unit = {
                Text("查看待接与进行中订单")
            }
}
