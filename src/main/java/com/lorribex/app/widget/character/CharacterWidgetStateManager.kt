/*
 * Writes a string into, or clears it from, the Glance preference state of every placed
 * CharacterWidget, then redraws each one; the placed instances are looked up again on each call.
 */
package com.lorribex.app.widget.character

import android.content.Context
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.glance.GlanceId
import androidx.glance.appwidget.GlanceAppWidgetManager
import androidx.glance.appwidget.state.updateAppWidgetState

class CharacterWidgetStateManager(private val context: Context) {
    private val key = "com.lorribex.app.widget.character"
    internal val preferenceKey = stringPreferencesKey(key)

    private suspend fun getGlanceIds(): List<GlanceId> {
        return GlanceAppWidgetManager(context)
            .getGlanceIds(CharacterWidget::class.java)
    }

    suspend fun update(key: String, data: String) {
        // Keys meant for other widgets are ignored, so callers may pass any key here.
        if (key != this.key) {
            return
        }

        getGlanceIds().forEach { id ->
            updateAppWidgetState(context, id) {
                it[preferenceKey] = data
            }
            // The state is written before the redraw so that the widget reads the new value; with
            // no placed widgets, nothing happens.
            CharacterWidget().update(context, id)
        }
    }

    suspend fun reset(key: String) {
        if (key != this.key) {
            return
        }

        getGlanceIds().forEach { id ->
            updateAppWidgetState(context, id) {
                it.remove(preferenceKey)
            }
            CharacterWidget().update(context, id)
        }
    }
}
