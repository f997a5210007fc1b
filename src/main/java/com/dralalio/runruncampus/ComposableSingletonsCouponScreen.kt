/*
 * Holds two fixed pieces of the coupon screen as composable lambdas, each built once when the
 * object is first accessed and then shared by every composition.
 */
package com.dralalio.runruncampus

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.ui.graphics.Color

// Composable lambdas of CouponScreen, each created once under a fixed key.
@Suppress("UNCHECKED_CAST")
object ComposableSingletonsCouponScreenKt {
    internal val backButtonText = composableLambdaInstance(
        key = -674551420,
        tracked = false,
        block = @Composable { _: RowScope ->
            Text(text = "返回")
        }) as Function3<RowScope, Composer, Int, Unit>

    /**
     * Takes a LazyItemScope, so it can be used as a lazy list item; the gray color marks it as a
     * placeholder for the case where no coupons exist.
     */
    internal val emptyText = composableLambdaInstance(
        key = -295623670,
        tracked = false,
        block = @Composable { _: LazyItemScope ->
            Text(
                text = "暂无优惠券",
                color = Color.Gray
            )
        }) as Function3<LazyItemScope, Composer, Int, Unit>
}
