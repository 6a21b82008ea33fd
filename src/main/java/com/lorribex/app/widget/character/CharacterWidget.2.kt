package com.lorribex.app.widget.character

import android.graphics.Bitmap
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.glance.GlanceModifier
import androidx.glance.GlanceTheme
import androidx.glance.Image
import androidx.glance.ImageProvider
import androidx.glance.action.Action
import androidx.glance.action.clickable
import androidx.glance.appwidget.CircularProgressIndicator
import androidx.glance.appwidget.cornerRadius
import androidx.glance.background
import androidx.glance.layout.Alignment
import androidx.glance.layout.Box
import androidx.glance.layout.Column
import androidx.glance.layout.ContentScale
import androidx.glance.layout.fillMaxSize
import androidx.glance.layout.padding
import androidx.glance.text.FontWeight
import androidx.glance.text.Text
import androidx.glance.text.TextStyle
import androidx.glance.unit.ColorProvider
import com.lorribex.app.R

@Composable
fun CharacterWidgetView(title: String, subtitle: String, onPress: Action, bitmap: Bitmap?) {
    Box(
        modifier = GlanceModifier.cornerRadius(20.dp)
            .fillMaxSize()
            .background(GlanceTheme.colors.background)
    ) {
        // A null bitmap shows a spinner in place of the image and gradient, while the title and
        // subtitle still draw.
        if (bitmap == null) {
            CircularProgressIndicator()
        }
        else {
            // Crop fills the rounded box without letter-boxing, and the corner radius is repeated
            // here so the image corners match the box.
            Image(
                provider = ImageProvider(bitmap),
                contentDescription = null,
                modifier = GlanceModifier.fillMaxSize().cornerRadius(20.dp),
                contentScale = ContentScale.Crop
            )

            // The gradient is drawn over the bitmap, behind the text, so the white text stays
            // readable on any image.
            Image(
                provider = ImageProvider(R.drawable.gradient),
                contentDescription = null,
                modifier = GlanceModifier.fillMaxSize(),
                contentScale = ContentScale.Crop
            )
        }

        // Drawn after the images so the text sits on top and the whole widget surface takes the
        // press, with or without a bitmap.
        Column(
            modifier = GlanceModifier.fillMaxSize().clickable(onPress).padding(20.dp).cornerRadius(20.dp),
            verticalAlignment = Alignment.Bottom
        ) {
            Text(
                text = title,
                style = TextStyle(
                    color = ColorProvider(Color.White),
                    fontSize = 18.sp,
                    fontWeight = FontWeight.Bold
                )
            )

            Text(
                text = subtitle,
                style = TextStyle(
                    color = ColorProvider(Color.White),
                    fontSize = 18.sp
                )
            )
        }
    }
}
