/*
 * Holds the order screen's fixed lazy-list item bodies as shared composable lambdas. Each one is
 * built once by composableLambdaInstance when the object is first accessed. Every list that emits
 * these items then reuses the same lambda rather than creating a new one on each composition.
 */
package com.dralalio.runruncampus

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.ui.graphics.Color

internal object ComposableSingletonsOrdersScreenKt {
  /**
   * The cast to Function3 of LazyItemScope, Composer and Int shows the real shape of a composable
   * lambda, which also receives the current composer and an integer of change flags.
   */
  internal val trackingTitle: Function3<LazyItemScope, Composer, Int, Unit> =
      composableLambdaInstance(-1489571777, false) @Composable { _: LazyItemScope ->
    Text(text = "订单跟踪", style = MaterialTheme.typography.headlineMedium)
  } as Function3<LazyItemScope, Composer, Int, Unit>

  /**
   * The gray bodySmall styling sets this fixed order-number line apart from the headlineMedium
   * title.
   */
  internal val orderNumberText: Function3<LazyItemScope, Composer, Int, Unit> =
      composableLambdaInstance(-293820810, false) @Composable { _: LazyItemScope ->
    Text(
        text = "# RP-2405688 · 实时更新", color = Color.Gray,
            style = MaterialTheme.typography.bodySmall
    )
  } as Function3<LazyItemScope, Composer, Int, Unit>

  internal val campusMapItem: Function3<LazyItemScope, Composer, Int, Unit> =
      composableLambdaInstance(-996416649, false) @Composable {
      _: LazyItemScope ->
    CampusMap()
  } as Function3<LazyItemScope, Composer, Int, Unit>

  internal val deliveryTimelineItem: Function3<LazyItemScope, Composer, Int, Unit> =
      composableLambdaInstance(1190763130, false) @Composable {
      _: LazyItemScope ->
    DeliveryTimeline()
  } as Function3<LazyItemScope, Composer, Int, Unit>
}
