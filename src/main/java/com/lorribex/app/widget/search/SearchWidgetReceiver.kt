/*
 * Attaches SearchWidget as the widget that this app widget receiver updates and renders.
 */
package com.lorribex.app.widget.search

import androidx.glance.appwidget.GlanceAppWidget
import androidx.glance.appwidget.GlanceAppWidgetReceiver

class SearchWidgetReceiver : GlanceAppWidgetReceiver() {
    override val glanceAppWidget: GlanceAppWidget = SearchWidget()
}
