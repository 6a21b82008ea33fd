/*
 * Draws the body of a wide search widget into a Glance column the caller already provides: a logo
 * on top, then a rounded bar holding a prompt text and a search icon. It keeps no state and takes
 * no input, so every call renders the same layout, and colors come from GlanceTheme and
 * ColorTheme.
 */
package com.lorribex.app.widget.search

import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.glance.GlanceModifier
import androidx.glance.GlanceTheme
import androidx.glance.Image
import androidx.glance.ImageProvider
import androidx.glance.background
import androidx.glance.appwidget.cornerRadius
import androidx.glance.layout.Alignment
import androidx.glance.layout.Column
import androidx.glance.layout.ColumnScope
import androidx.glance.layout.ContentScale
import androidx.glance.layout.Row
import androidx.glance.layout.fillMaxWidth
import androidx.glance.layout.height
import androidx.glance.layout.padding
import androidx.glance.layout.width
import androidx.glance.text.Text
import androidx.glance.text.TextStyle
import com.lorribex.app.R
import com.lorribex.app.theme.glance.ColorTheme

/**
 * The ColumnScope receiver means this can only be called inside a Glance Column, which stacks the
 * logo above the bar.
 */
@Composable
fun ColumnScope.SearchWidgetHorizontalRectContent() {

    // search_tier (column)
    Column(
        modifier = GlanceModifier.padding(bottom = 20.dp)
    ) {
        // Crop fills the fixed 100x30 dp box and cuts off any part of the drawable that does not
        // fit its aspect ratio.
        Image(
            provider = ImageProvider(R.drawable.wrtn_logo),
            contentDescription = "wrtn logo",
            modifier = GlanceModifier
                .width(100.dp)
                .height(30.dp),
            contentScale = ContentScale.Crop
        )
    }

    // search_medium_placeholder_container (row)
    Row(
        modifier = GlanceModifier
            .fillMaxWidth()
            .padding(16.dp)
            .cornerRadius(30.dp)
            .background(GlanceTheme.colors.secondaryContainer),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // defaultWeight lets the text take all row width the icon leaves free, which pushes the
        // icon to the right end.
        Text(
            text = "가장 편하게 검색하기",
            modifier = GlanceModifier.defaultWeight(),
            style = TextStyle(
                color = ColorTheme.text_secondary,
                fontSize = 16.sp
            )
        )
        // Last child of the row, so it sits at the right edge after the weighted text.
        Image(
            provider = ImageProvider(R.drawable.search_stroke),
            contentDescription = "search stroke",
            modifier = GlanceModifier
                .width(20.dp)
                .height(20.dp),
            contentScale = ContentScale.Crop
        )
    }
}
