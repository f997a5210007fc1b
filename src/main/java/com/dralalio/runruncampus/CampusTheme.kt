/*
 * Defines the campus colour palette, short aliases for common roles, and the Material 3 schemes
 * built from them. CampusTheme wraps content in MaterialTheme using the light scheme. Any colour
 * role a scheme does not set keeps the library default.
 */
package com.dralalio.runruncampus

import androidx.compose.material3.ColorScheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

val CampusInk = Color(0xFF0E1211)

val CampusPaper = Color(0xFFF7FAF2)

val CampusLime = Color(0xFFB0FF30)

val CampusMint = Color(0xFFA1EDAD)

val CampusGreen = Color(0xFF17573B)

val CampusYellow = Color(0xFFFFD647)

val CampusOrange = Color(0xFFFF8A3D)

val CampusOrchid = Color(0xFFB57EDC)

val CampusSky = Color(0xFF5BC0EB)

/**
 * These aliases share the base Color values, so changing a base colour changes its alias too.
 */
val Accent = CampusGreen

val Panel = CampusMint

val Ink = CampusInk

private val LightColors: ColorScheme = lightColorScheme(
    primary = CampusGreen,
    onPrimary = Color.White,
    primaryContainer = CampusLime,
    onPrimaryContainer = CampusInk,
    secondary = CampusMint,
    background = CampusPaper,
    surface = Color.White,
    onSurface = CampusInk,
)

private val DarkColors: ColorScheme = darkColorScheme(
    primary = CampusLime,
    onPrimary = CampusInk,
    secondary = CampusMint,
    background = CampusInk,
    surface = Color(0xFF151B18),
)

@Composable
fun CampusTheme(content: @Composable () -> Unit) {
    MaterialTheme(colorScheme = LightColors, content = content)
}
