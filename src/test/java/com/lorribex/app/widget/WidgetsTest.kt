/*
 * Places the character and search home screen widgets, and sets and resets the character's data
 * over the JS bridge. It checks the texts, images and tap targets the widgets show. Each test
 * starts the process afresh and routes the image host to a local image server, so character images
 * load from it. Widgets draw asynchronously, so most checks go through Phone.awaitWidget with a
 * condition and read the texts of the view it returns.
 */
package com.lorribex.app.widget

import android.content.Intent
import android.widget.ImageView
import android.view.View
import android.view.ViewGroup
import com.lorribex.app.MainActivity
import com.lorribex.app.MainApplication
import com.lorribex.app.example.JsBridge
import com.lorribex.app.example.Phone
import com.lorribex.app.stubs.ImageServer
import com.lorribex.app.widget.character.CharacterWidgetReceiver
import com.lorribex.app.widget.search.SearchWidgetReceiver
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class WidgetsTest {
    private val app = RuntimeEnvironment.getApplication() as MainApplication
    private val bridge = JsBridge(app)
    /**
     * The data key of the character widget; resetting a different key leaves the widget as it was,
     * as the test checks.
     */
    private val key = "com.lorribex.app.widget.character"
    /**
     * The texts shown before any character is set.
     */
    private val preview = listOf("AI 캐릭터와", "바로 대화하기")

    @Before
    fun start() {
        Phone.startProcess(app)
        // Requests to this host are served by the local image server.
        Phone.serveHost(app, "cdn-image.example", ImageServer().url)
    }

    private fun call(method: String, args: String) = bridge.call("ReactNativeSharedWidget.$method", args).await()

    /**
     * Waits until widget id shows exactly these texts, then returns its texts for the assertion.
     */
    private fun shows(id: Int, texts: List<String>) = Phone.texts(Phone.awaitWidget(app, id) { Phone.texts(it) == texts })

    /**
     * Searches depth first for an ImageView with a drawable, in the view itself or any of its
     * children.
     */
    private fun hasImage(view: View): Boolean = (view as? ImageView)?.drawable != null ||
        (view as? ViewGroup)?.let { g -> (0 until g.childCount).any { hasImage(g.getChildAt(it)) } } == true

    private fun assertOpensInMainActivity(link: String, intent: Intent?) {
        assertEquals(Intent.ACTION_VIEW, intent!!.action)
        assertEquals(link, intent.dataString)
        // The intent must also resolve to MainActivity, not only carry the link.
        assertEquals(MainActivity::class.java.name, app.packageManager.resolveActivity(intent, 0)!!.activityInfo.name)
    }

    /** One test for both widgets: Glance keeps the first test's app widget manager for later ones. */
    @Test
    fun widgetsDrawFollowJsAndOpenTheirLinks() {
        val images = ImageServer().url
        // Placed with id 11, the character widget first shows the preview texts.
        assertEquals(preview, Phone.texts(Phone.placeWidget(app, CharacterWidgetReceiver::class.java, 11)))
        assertOpensInMainActivity("widget://character", Phone.tap(app, Phone.awaitWidget(app, 11) { true }))

        // The JSON is itself a quoted string argument, so its inner quotes are escaped once for
        // that string and once more for Kotlin.
        call("setData", "\"$key\" \"{\\\"_id\\\":\\\"c-42\\\",\\\"name\\\":\\\"루나\\\",\\\"imageUrl\\\":\\\"$images/8844ff.png\\\"}\"")
        assertEquals(listOf("루나에게", "메시지 보내기"), shows(11, listOf("루나에게", "메시지 보내기")))
        assertTrue(hasImage(Phone.awaitWidget(app, 11) { hasImage(it) }))
        // Once a character is set, the link ends with its id.
        assertOpensInMainActivity("widget://character/c-42", Phone.tap(app, Phone.awaitWidget(app, 11) { true }))

        call("resetData", "\"other.key\"")
        // Idles 1 s so that a wrong reset would have time to show before the texts are read.
        JsBridge.idleUntil(1000) { false }
        assertEquals(listOf("루나에게", "메시지 보내기"), Phone.texts(Phone.awaitWidget(app, 11) { true }))
        // An image that can't be loaded leaves the widget showing the character without it.
        call("setData", "\"$key\" \"{\\\"_id\\\":\\\"c-7\\\",\\\"name\\\":\\\"솔\\\",\\\"imageUrl\\\":\\\"\\\"}\"")
        assertEquals(listOf("솔에게", "메시지 보내기"), shows(11, listOf("솔에게", "메시지 보내기")))
        // Idles 1.5 s, then checks that the failed image load has not changed the texts.
        JsBridge.idleUntil(1500) { false }
        assertEquals(listOf("솔에게", "메시지 보내기"), Phone.texts(Phone.awaitWidget(app, 11) { true }))
        call("resetData", "\"$key\"")
        // Resetting the widget's own key brings back the preview.
        assertEquals(preview, shows(11, preview))

        assertEquals(listOf("가장 빠르고 편하게", "검색하기"), Phone.texts(Phone.placeWidget(app, SearchWidgetReceiver::class.java, 12)))
        // At 100f by 100f the search widget shows two lines; at 250f wide it shows one line and an
        // image.
        assertEquals(listOf("가장 빠르고 편하게", "검색하기"), Phone.texts(Phone.widgetViewAt(app, 12, 100f, 100f)))
        val wide = Phone.widgetViewAt(app, 12, 250f, 100f)
        assertEquals(listOf("가장 편하게 검색하기"), Phone.texts(wide))
        assertTrue(hasImage(wide))
        assertOpensInMainActivity("widget://chat", Phone.tap(app, Phone.awaitWidget(app, 12) { true }))
    }

    @Test
    fun withNoWidgetPlacedSetDataStoresNothing() {
        // With no widget placed, setData still resolves.
        assertTrue(!call("setData", "\"$key\" \"{}\"").rejected)
        JsBridge.idleUntil(500) { false }
        // Takes the datastore files whose names start with appWidget; there must be none.
        val stored = File(app.filesDir, "datastore").listFiles()?.filter { it.name.startsWith("appWidget") }.orEmpty()
        assertEquals(emptyList<File>(), stored)
    }
}
