@file:Suppress("ktlint:standard:function-naming")

package com.dralalio.runruncampus

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.ui.graphics.Color

/**
 * Composable lambdas of AddressScreen that capture nothing, created once and
 * shared so that they are not re-allocated on every recomposition.
 */
internal object ComposableSingletonsAddressScreenKt {
    /**
     * The RowScope receiver matches the content type that Material3 buttons take; the lambda
     * ignores the receiver and only emits its text.
     */
    internal val backButtonText: @Composable (RowScope.() -> Unit) =
        composableLambdaInstance(
            1013467642,
            false,
        ) @Composable { _: RowScope ->
            Text("返回")
        } as @Composable (RowScope.() -> Unit)

    internal val addAddressButtonText: @Composable (RowScope.() -> Unit) =
        composableLambdaInstance(
            1323031220,
            false,
        ) @Composable { _: RowScope ->
            Text("新增地址")
        } as @Composable (RowScope.() -> Unit)

    /**
     * The LazyItemScope receiver lets this be passed as item content in a lazy list; the gray
     * color sets this placeholder apart from real entries.
     */
    internal val loadingText: @Composable (LazyItemScope.() -> Unit) =
        composableLambdaInstance(
            90815232,
            false,
        ) @Composable { _: LazyItemScope ->
            Text(
                text = "加载中…",
                color = Color.Gray,
            )
        } as @Composable (LazyItemScope.() -> Unit)

    /**
     * Tells the user that addresses added here can be picked when posting an order.
     */
    internal val emptyText: @Composable (LazyItemScope.() -> Unit) =
        composableLambdaInstance(
            1903635561,
            false,
        ) @Composable { _: LazyItemScope ->
            Text(
                text = "还没有常用地址，新增后可在发布订单时直接选择。",
                color = Color.Gray,
            )
        } as @Composable (LazyItemScope.() -> Unit)

    internal val setDefaultButtonText: @Composable (RowScope.() -> Unit) =
        composableLambdaInstance(
            782272130,
            false,
        ) @Composable { _: RowScope ->
            Text("设为默认")
        } as @Composable (RowScope.() -> Unit)

    internal val editButtonText: @Composable (RowScope.() -> Unit) =
        composableLambdaInstance(
            -1901797998,
            false,
        ) @Composable { _: RowScope ->
            Text("编辑")
        } as @Composable (RowScope.() -> Unit)

    /**
     * This and deleteConfirmButtonText show the same text, but they are separate instances with
     * different keys, so each use has its own lambda.
     */
    internal val deleteButtonText: @Composable (RowScope.() -> Unit) =
        composableLambdaInstance(
            64999291,
            false,
        ) @Composable { _: RowScope ->
            Text("删除")
        } as @Composable (RowScope.() -> Unit)

    /**
     * Same text as deleteCancelButtonText, kept as a separate instance with its own key.
     */
    internal val editorCancelButtonText: @Composable (RowScope.() -> Unit) =
        composableLambdaInstance(
            -704599236,
            false,
        ) @Composable { _: RowScope ->
            Text("取消")
        } as @Composable (RowScope.() -> Unit)

    /**
     * Has no receiver, unlike the button texts: the cast gives it the plain () -> Unit type that
     * text-field label slots take.
     */
    internal val labelFieldLabel: @Composable (() -> Unit) =
        composableLambdaInstance(
            2029992658,
            false,
        ) @Composable {
            Text("标签，如宿舍")
        } as @Composable (() -> Unit)

    internal val addressFieldLabel: @Composable (() -> Unit) =
        composableLambdaInstance(
            -2050802423,
            false,
        ) @Composable {
            Text("详细地址")
        } as @Composable (() -> Unit)

    internal val deleteConfirmButtonText: @Composable (RowScope.() -> Unit) =
        composableLambdaInstance(
            825797279,
            false,
        ) @Composable { _: RowScope ->
            Text("删除")
        } as @Composable (RowScope.() -> Unit)

    internal val deleteCancelButtonText: @Composable (RowScope.() -> Unit) =
        composableLambdaInstance(
            -671635026,
            false,
        ) @Composable { _: RowScope ->
            Text("取消")
        } as @Composable (RowScope.() -> Unit)

    /**
     * Also has no receiver, which matches the plain composable type that AlertDialog's title slot
     * takes.
     */
    internal val deleteDialogTitle: @Composable (() -> Unit) =
        composableLambdaInstance(
            1449928883,
            false,
        ) @Composable {
            Text("删除地址")
        } as @Composable (() -> Unit)
}
