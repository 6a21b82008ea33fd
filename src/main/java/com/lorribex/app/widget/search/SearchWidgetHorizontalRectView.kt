/*
 * Draws the wide search widget as a rounded column that fills the widget, uses the theme
 * background, centers its content and passes any tap to the given action.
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
import androidx.glance.layout.Alignment
import androidx.glance.layout.Column
import androidx.glance.layout.fillMaxSize
import androidx.glance.layout.padding

@Composable
fun SearchWidgetHorizontalRectView(onPress: Action) {
    // The click modifier is on the whole column, so a tap anywhere, including the 20 dp padding,
    // fires onPress.
    Column(
        modifier = GlanceModifier
            .cornerRadius(24.dp).fillMaxSize()
            .background(GlanceTheme.colors.background).padding(20.dp)
            .clickable(onPress),
        verticalAlignment = Alignment.CenterVertically,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        SearchWidgetHorizontalRectContent()
    }
}
