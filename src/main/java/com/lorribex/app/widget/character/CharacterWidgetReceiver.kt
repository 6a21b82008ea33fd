/*
 * Hooks CharacterWidget up as the Glance widget that this receiver renders.
 */
package com.lorribex.app.widget.character

import androidx.glance.appwidget.GlanceAppWidget
import androidx.glance.appwidget.GlanceAppWidgetReceiver

class CharacterWidgetReceiver : GlanceAppWidgetReceiver() {
    override val glanceAppWidget: GlanceAppWidget = CharacterWidget()
}
