/*
 * Holds Glance text colors that use a dark shade by day and a light shade at night.
 */
package com.lorribex.app.theme.glance

import androidx.glance.color.ColorProvider

object ColorTheme {
    val text_primary = ColorProvider(
        day = color("#1a1918"),
        night = color("#f0efeb"),
    )
    val text_secondary = ColorProvider(
        day = color("#61605A"),
        night = color("#DBDAD5"),
    )
}
