/*
 * Draws the body of a small square search widget into a Glance column the caller provides: a
 * rounded bar with a search icon at the top and a two-line caption at the bottom. It keeps no
 * state, and the gap between the two parts is filled by a weighted spacer.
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
import androidx.glance.layout.ColumnScope
import androidx.glance.layout.ContentScale
import androidx.glance.layout.Row
import androidx.glance.layout.Spacer
import androidx.glance.layout.fillMaxWidth
import androidx.glance.layout.height
import androidx.glance.layout.padding
import androidx.glance.layout.width
import androidx.glance.text.FontWeight
import androidx.glance.text.Text
import androidx.glance.text.TextStyle
import com.lorribex.app.R
import com.lorribex.app.theme.glance.ColorTheme

/**
 * The ColumnScope receiver ties this to a Glance Column, so the children below stack vertically.
 */
@Composable
fun ColumnScope.SearchWidgetSmallSquareContent() {
    // search_medium_placeholder_container (row)
    Row(
        modifier = GlanceModifier
            .height(50.dp)
            .fillMaxWidth()
            .background(GlanceTheme.colors.secondaryContainer)
            .padding(horizontal = 16.dp)
            .cornerRadius(30.dp),
        horizontalAlignment = Alignment.End,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Horizontal alignment End places this only child at the right end of the 50 dp bar.
        Image(
            provider = ImageProvider(R.drawable.search_stroke),
            contentDescription = "search stroke",
            modifier = GlanceModifier
                .width(20.dp)
                .height(20.dp),
            contentScale = ContentScale.Crop
        )
    }

    // Takes all leftover column height, pushing both caption lines to the bottom of the widget.
    Spacer(modifier = GlanceModifier.defaultWeight())

    // First caption line, in regular weight.
    Text(
        text = "가장 빠르고 편하게",
        style = TextStyle(
            color = ColorTheme.text_primary,
            fontSize = 18.sp
        )
    )

    // Second line, bold at the same 18 sp, so the action word stands out.
    Text(
        text = "검색하기",
        style = TextStyle(
            color = ColorTheme.text_primary,
            fontSize = 18.sp,
            fontWeight = FontWeight.Bold
        )
    )
}
