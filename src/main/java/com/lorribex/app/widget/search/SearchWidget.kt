/*
 * Defines a Glance home-screen widget that declares two responsive sizes and renders one of two
 * layouts inside the app's Glance color theme. provideGlance sets the content, and
 * SearchWidgetView reads the current size and picks the wide or the small view. Both views get the
 * same click action, which runs the DeepLinkAction callback with its link parameter set to "chat".
 */
package com.lorribex.app.widget.search

import android.content.Context
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.DpSize
import androidx.compose.ui.unit.dp
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.glance.GlanceId
import androidx.glance.GlanceTheme
import androidx.glance.LocalSize
import androidx.glance.action.actionParametersOf
import androidx.glance.appwidget.GlanceAppWidget
import androidx.glance.appwidget.SizeMode
import androidx.glance.appwidget.action.actionRunCallback
import androidx.glance.appwidget.provideContent
import com.lorribex.app.theme.glance.GlanceColorScheme
import com.lorribex.app.widget.DeepLinkAction

class SearchWidget : GlanceAppWidget() {
    companion object {
        private val WIDE_WIDTH = 250.dp
        private val SMALL_WIDTH = 100.dp
        private val HEIGHT = 100.dp

        private val SMALL_SQUARE: DpSize = DpSize(SMALL_WIDTH, HEIGHT)
        private val HORIZONTAL_RECTANGLE: DpSize = DpSize(WIDE_WIDTH, HEIGHT)
    }

    private val key: Preferences.Key<String> = stringPreferencesKey("com.lorribex.app.widget.search")

    /**
     * In Responsive mode Glance composes the content once per listed size and LocalSize reports
     * that exact DpSize, so the width check below can compare for equality: a 250.dp width gets
     * the horizontal view, and 100.dp gets the square one.
     */
    override val sizeMode: SizeMode.Responsive = SizeMode.Responsive(
        setOf(
            SMALL_SQUARE,
            HORIZONTAL_RECTANGLE
        )
    )

    override suspend fun provideGlance(context: Context, id: GlanceId) {
        provideContent {
            GlanceTheme(colors = GlanceColorScheme.colors) {
                SearchWidgetView()
            }
        }
    }

    @Composable
    fun SearchWidgetView() {
        val size = LocalSize.current
        // Built once and shared by both layouts, so a tap on either size starts the same callback.
        val action = actionRunCallback<DeepLinkAction>(
            actionParametersOf(DeepLinkAction.link to "chat")
        )
        // Only the wide responsive size gets the horizontal layout
        when (size.width) {
            WIDE_WIDTH -> SearchWidgetHorizontalRectView(onPress = action)
            else -> SearchWidgetSmallSquareView(onPress = action)
        }
    }
}
