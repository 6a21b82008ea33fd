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

class CharacterWidget : GlanceAppWidget() {

    override val sizeMode = SizeMode.Single

    /**
     * Widget state stores the cached character under this one string key.
     */
    private val key = stringPreferencesKey("com.lorribex.app.widget.character")

    override suspend fun provideGlance(context: Context, id: GlanceId) {
        provideContent {
            val prefs = currentState<Preferences>()
            val cachedCharacter = prefs[key]
            val character = cachedCharacter.getCharacterOrPreview()

            // Keyed on imageUrl, so switching character resets the bitmap to null instead of
            // showing the previous image.
            val bitmapState: MutableState<Bitmap?> = remember(character.imageUrl) {
                mutableStateOf(null)
            }

            // For example, _id "abc" gives "character/abc", and an empty _id gives "character".
            val route = if (character._id == "") "character"
            else "character/${character._id}"

            val headerText: String
            val subText: String
            if (character._id !== "") {
                headerText = "${character.name}에게"
                subText = "메시지 보내기"
            } else {
                headerText = "AI 캐릭터와"
                subText = "바로 대화하기"
            }

            val action = actionRunCallback<DeepLinkAction>(
                actionParametersOf(DeepLinkAction.link to route)
            )

            // Restarts only when imageUrl changes; until the fetch completes, the view is drawn
            // with a null bitmap.
            LaunchedEffect(character.imageUrl) {
                bitmapState.value = context.fetchRemoteImage(
                    url = character.imageUrl,
                )
            }

            GlanceTheme(colors = GlanceColorScheme.colors) {
                CharacterWidgetView(
                    headerText = headerText,
                    subText = subText,
                    action = action,
                    bitmap = bitmapState.value,
                )
            }
        }
    }

    /**
     * Returns null only when the loaded drawable cannot be turned into a bitmap.
     */
    suspend fun Context.fetchRemoteImage(url: String): Bitmap? {
        val imageRequest = ImageRequest.Builder(this)
            .data(url)
            .build()
        val loader = Coil.imageLoader(this)
        // A failed load is rethrown rather than returned as null, so the error leaves the effect
        // instead of leaving the image blank.
        return when (val result = loader.execute(imageRequest)) {
            is SuccessResult -> result.drawable.toBitmapOrNull()
            is ErrorResult -> throw result.throwable
        }
    }
}
