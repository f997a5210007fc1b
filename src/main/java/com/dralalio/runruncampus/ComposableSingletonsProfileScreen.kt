/*
 * Stateless composables that each draw one fixed string with Material3 Text, styled from the
 * current MaterialTheme typography. The receiver types restrict where they can be called: inside a
 * lazy list item, or inside a Row's content for the last one.
 */
package com.dralalio.runruncampus

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

@Composable
fun LazyItemScope.ProfileMyTitle() {
    // headlineMedium comes from the theme, so changing app typography restyles this heading.
    Text("\u6211\u7684", style = MaterialTheme.typography.headlineMedium)
}

@Composable
fun LazyItemScope.ProfileCommonSettingsTitle() {
    Text("\u5e38\u7528\u8bbe\u7f6e", style = MaterialTheme.typography.titleMedium)
}

@Composable
fun LazyItemScope.ProfileServiceGuaranteeTitle() {
    Text("\u670d\u52a1\u4fdd\u969c", style = MaterialTheme.typography.titleMedium)
}

@Composable
fun RowScope.ProfileLogoutText() {
    Text("\u9000\u51fa\u5f53\u524d\u8d26\u53f7")
}
