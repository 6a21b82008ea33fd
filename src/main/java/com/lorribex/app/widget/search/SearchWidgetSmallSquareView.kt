/*
 * Draws the small square search widget as a rounded column that fills the width and height, uses
 * the theme background and is clickable as a whole. It sets no alignment, so Column's defaults
 * place its content at the top start, unlike the centered wide layout.
 */
package com.lorribex.app.widget.search

import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.dp
import androidx.glance.GlanceModifier
import androidx.glance.GlanceTheme
import androidx.glance.action.Action
import androidx.glance.action.clickable
import androidx.glance.appwidget.cornerRadius
import androidx.glance.background
import androidx.glance.layout.Column
import androidx.glance.layout.fillMaxHeight
import androidx.glance.layout.fillMaxWidth
import androidx.glance.layout.padding

@Composable
fun SearchWidgetSmallSquareView(onPress: Action) {
    Column(
        modifier = GlanceModifier.cornerRadius(24.dp).fillMaxWidth().fillMaxHeight()
            .background(GlanceTheme.colors.background).padding(20.dp)
            .clickable(onPress)
    ) {
        SearchWidgetSmallSquareContent()
    }
}
