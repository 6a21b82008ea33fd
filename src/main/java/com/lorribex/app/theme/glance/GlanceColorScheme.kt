/*
 * Builds the Material 3 color providers for Glance widgets from a dark and a light scheme. Only
 * primary, background and secondaryContainer are set, so every other role keeps the library's
 * default scheme colors.
 */
package com.lorribex.app.theme.glance

import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.glance.material3.ColorProviders

object GlanceColorScheme {
    val colors = ColorProviders(
        dark = darkColorScheme(
            primary = color("#f95939"),
            background = color("#1a1918"),
            secondaryContainer = color("#242321"),
        ),
        light = lightColorScheme(
            primary = color("#f72f08"),
            background = color("#ffffff"),
            secondaryContainer = color("#f0efeb"),
        )
    )
}
