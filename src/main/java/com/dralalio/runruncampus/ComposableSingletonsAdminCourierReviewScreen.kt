/*
 * Holds the fixed texts of the courier review screen as composable lambdas, each built once when
 * the object is first loaded and then reused on every composition. Fields cast to Function3 take a
 * RowScope or LazyItemScope as their first argument, so they fit button contents or lazy list
 * items, while Function2 fields take no scope.
 */
package com.dralalio.runruncampus

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.ui.graphics.Color

// Composable lambdas of AdminCourierReviewScreen, each created once under a fixed key.
@Suppress("UNCHECKED_CAST")
object ComposableSingletonsAdminCourierReviewScreenKt {
    /**
     * The key must stay unique among these lambdas and must not change, since the runtime uses it
     * to identify the group; tracked is false because the block captures nothing that can change.
     */
    internal val logoutButtonText = composableLambdaInstance(
        key = 1582124165,
        tracked = false,
        block = @Composable { _: RowScope ->
            Text(text = "退出管理员账号")
        }) as Function3<RowScope, Composer, Int, Unit>

    /**
     * The style is read from MaterialTheme while composing, so the title follows whatever theme
     * encloses it.
     */
    internal val reviewTitle = composableLambdaInstance(
        key = -886741122,
        tracked = false,
        block = @Composable { _: LazyItemScope ->
            Text(
                text = "骑手认证审核",
                style = MaterialTheme.typography.headlineMedium
            )
        }) as Function3<LazyItemScope, Composer, Int, Unit>

    /**
     * Gray placeholder text for a list with no pending applications; as in every lambda here, the
     * scope argument is ignored.
     */
    internal val emptyText = composableLambdaInstance(
        key = 818610051,
        tracked = false,
        block = @Composable { _: LazyItemScope ->
            Text(
                text = "暂无待审核申请",
                color = Color.Gray
            )
        }) as Function3<LazyItemScope, Composer, Int, Unit>

    internal val rejectButtonText = composableLambdaInstance(
        key = 447981090,
        tracked = false,
        block = @Composable { _: RowScope ->
            Text(text = "驳回")
        }) as Function3<RowScope, Composer, Int, Unit>

    /**
     * Unlike the button texts, this lambda takes no scope, so it is cast to Function2 of only the
     * Composer and the Int that the runtime passes.
     */
    internal val rejectDialogTitle = composableLambdaInstance(
        key = 812776963,
        tracked = false,
        block = @Composable {
            Text(text = "驳回认证申请")
        }) as Function2<Composer, Int, Unit>

    internal val rejectReasonLabel = composableLambdaInstance(
        key = 205849490,
        tracked = false,
        block = @Composable {
            Text(text = "驳回原因")
        }) as Function2<Composer, Int, Unit>

    internal val cancelButtonText = composableLambdaInstance(
        key = 1714714600,
        tracked = false,
        block = @Composable { _: RowScope ->
            Text(text = "取消")
        }) as Function3<RowScope, Composer, Int, Unit>
}
