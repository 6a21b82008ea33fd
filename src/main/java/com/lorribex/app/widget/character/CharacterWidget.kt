/*
 * Renders a home-screen Glance widget for one character, chosen from a string kept in the widget's
 * preferences state. provideGlance reads that string and resolves it through
 * getCharacterOrPreview. It then picks the deep-link route and both text lines from whether the id
 * is empty, and starts a Coil load of the character image into composition state.
 * CharacterWidgetView draws a progress indicator or the image with a gradient, plus the clickable
 * text.
 */
package com.lorribex.app.widget.character

import android.content.Context
import android.graphics.Bitmap
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.core.graphics.drawable.toBitmapOrNull
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.glance.GlanceId
import androidx.glance.GlanceTheme
import androidx.glance.appwidget.GlanceAppWidget
import androidx.glance.appwidget.SizeMode
import androidx.glance.appwidget.action.actionRunCallback
import androidx.glance.appwidget.provideContent
import androidx.glance.action.actionParametersOf
import androidx.glance.currentState
import coil.Coil
import coil.request.ErrorResult
import coil.request.ImageRequest
import coil.request.SuccessResult
import com.lorribex.app.theme.glance.GlanceColorScheme
import com.lorribex.app.widget.DeepLinkAction
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.glance.GlanceModifier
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

class CharacterWidget : GlanceAppWidget() {

    /**
     * Single asks Glance for one layout at the widget's minimum size, so one composition serves
     * every size the widget is given.
     */
    override val sizeMode = SizeMode.Single

    /**
     * Preference key under which the cached character string is read from this widget's Glance
     * state; whatever writes that state must use the same name.
     */
    private val key = stringPreferencesKey("com.lorribex.app.widget.character")

    override suspend fun provideGlance(context: Context, id: GlanceId) {
        provideContent {
            val prefs = currentState<Preferences>()
            val cachedCharacter = prefs[key]
            // The nullable cached string goes to getCharacterOrPreview, whose CharacterModel
            // drives the route, the texts and the image URL below.
            val character = getCharacterOrPreview(cachedCharacter)

            // Keyed on the URL: a new URL discards the old bitmap, so the view falls back to the
            // progress indicator until the new load finishes.
            val bitmapState: MutableState<Bitmap?> = remember(character.imageUrl) {
                mutableStateOf(null)
            }

            // An empty id means no specific character; for example, id "" routes to "character"
            // and id "abc" to "character/abc".
            val route = if (character._id == "") "character"
            else "character/${character._id}"

            val headerText: String
            val subText: String
            // The same empty-id test chooses between a header that names the character and generic
            // call-to-action text.
            if (character._id != "") {
                headerText = "${character.name}에게"
                subText = "메시지 보내기"
            } else {
                headerText = "AI 캐릭터와"
                subText = "바로 대화하기"
            }

            // The route travels as the DeepLinkAction.link parameter and is handled by that
            // callback when the widget is tapped.
            val action = actionRunCallback<DeepLinkAction>(
                actionParametersOf(DeepLinkAction.link to route)
            )

            // Runs once per URL; a URL change cancels the running load and starts another, and its
            // result recomposes the view through bitmapState.
            LaunchedEffect(character.imageUrl) {
                bitmapState.value = context.fetchRemoteImage(
                    url = character.imageUrl,
                )
            }

            GlanceTheme(colors = GlanceColorScheme.colors) {
                CharacterWidgetView(
                    title = headerText,
                    subtitle = subText,
                    onPress = action,
                    bitmap = bitmapState.value,
                )
            }
        }
    }

    /**
     * Returns null when the load fails or the loaded drawable cannot be turned into a bitmap.
     */
    suspend fun Context.fetchRemoteImage(url: String): Bitmap? {
        val imageRequest = ImageRequest.Builder(this)
            .data(url)
            .build()
        // Coil.imageLoader gives the app-wide loader, so this request shares its caches with the
        // app's other image loads.
        val loader = Coil.imageLoader(this)
        // A failed load gives null, which leaves the image blank instead of failing the effect.
        return when (val result = loader.execute(imageRequest)) {
            is SuccessResult -> result.drawable.toBitmapOrNull()
            is ErrorResult -> null
        }
    }
}

@Composable
fun CharacterWidgetView(title: String, subtitle: String, onPress: Action, bitmap: Bitmap?) {
    Box(
        modifier = GlanceModifier.cornerRadius(20.dp)
            .fillMaxSize()
            .background(GlanceTheme.colors.background)
    ) {
        // A null bitmap, whether the image is still loading or the load failed, shows only the
        // indicator; the text column below is drawn in either case.
        if (bitmap == null) {
            CircularProgressIndicator()
        }
        else {
            Image(
                provider = ImageProvider(bitmap),
                contentDescription = null,
                modifier = GlanceModifier.fillMaxSize().cornerRadius(20.dp),
                contentScale = ContentScale.Crop
            )

            // Later Box children draw on top, so this gradient covers the photo and sits beneath
            // the white text.
            Image(
                provider = ImageProvider(R.drawable.gradient),
                contentDescription = null,
                modifier = GlanceModifier.fillMaxSize(),
                contentScale = ContentScale.Crop
            )
        }

        // The column fills the widget and carries the click action, so the whole widget is
        // tappable; bottom alignment puts both lines at the lower edge.
        Column(
            modifier = GlanceModifier.fillMaxSize().clickable(onPress).padding(20.dp).cornerRadius(20.dp),
            verticalAlignment = Alignment.Bottom
        ) {
            // The text color is fixed white rather than taken from the theme, so its contrast
            // rests on the photo and gradient drawn beneath it.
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
