/*
 * Stateless composables that each draw one fixed string, some tinted gray as secondary text.
 * LazyItemScope functions must be called inside lazy list items and RowScope ones inside Row
 * content. The receiverless labels can be passed to any composable slot.
 */
package com.dralalio.runruncampus

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

@Composable
fun RowScope.SecurityBackText() {
    Text("\u2039 \u8fd4\u56de")
}

@Composable
fun LazyItemScope.SecuritySessionsHint() {
    // Color.Gray is a constant, not a theme color, so it stays the same in dark theme.
    Text("\u4ec5\u663e\u793a\u5c1a\u672a\u8fc7\u671f\u7684\u4f1a\u8bdd\u3002\u53d1\u73b0\u964c\u751f\u8bbe\u5907\u65f6\uff0c\u53ef\u4ee5\u7acb\u5373\u5c06\u5176\u4e0b\u7ebf\u3002", color = Color.Gray)
}

@Composable
fun SecurityCurrentPasswordLabel() {
    Text("\u5f53\u524d\u5bc6\u7801")
}

@Composable
fun SecurityNewPasswordLabel() {
    // The digits in this label are display text only; nothing here checks password length.
    Text("\u65b0\u5bc6\u7801\uff086 \u5230 72 \u4f4d\uff09")
}

@Composable
fun SecurityConfirmPasswordLabel() {
    Text("\u786e\u8ba4\u65b0\u5bc6\u7801")
}

@Composable
fun LazyItemScope.SecurityLoadingDevicesText() {
    Text("\u6b63\u5728\u8bfb\u53d6\u767b\u5f55\u8bbe\u5907\u2026", color = Color.Gray)
}

@Composable
fun RowScope.SecuritySignOutDeviceText() {
    Text("\u4e0b\u7ebf\u6b64\u8bbe\u5907")
}

@Composable
fun RowScope.SecuritySignOutOthersText() {
    Text("\u4e0b\u7ebf\u5176\u4ed6\u5168\u90e8\u8bbe\u5907")
}
