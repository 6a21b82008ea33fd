/*
 * Turns a hex string such as "#f0efeb" into a Compose Color using Android's parser.
 */
package com.lorribex.app.theme.glance

import androidx.compose.ui.graphics.Color

fun color(hex: String): Color {
    return Color(android.graphics.Color.parseColor(hex))
}
