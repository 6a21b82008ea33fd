/*
 * Checks how the app handles incoming pushes: whether a notification is posted and with what
 * content, when it is held back, and what a tap or a dismissal opens and logs. Each test builds a
 * payload with push(), drives the phone through Phone, and reads the analytics log back over the
 * JS bridge with loggedTypes(). That helper sorts the event types, so the order in which threads
 * save them does not matter. Before each test the analytics singleton's instance field is cleared
 * and the app is put in the background, so every test starts with no logged events.
 */
package ai.lorribex.pushnotification

import ai.lorribex.pushnotification.analytics.Analytics
import android.Manifest
import android.app.Notification
import android.content.Intent
import com.lorribex.app.MainApplication
import com.lorribex.app.example.JsBridge
import com.lorribex.app.example.Phone
import com.lorribex.app.stubs.ImageServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class PushNotificationTest {
    private val app = RuntimeEnvironment.getApplication() as MainApplication
    private val bridge = JsBridge(app)

    @Before
    fun freshProcessInTheBackground() {
        // Each test gets a new application and database; the analytics singleton outlives them.
        Analytics::class.java.getDeclaredField("_instance").apply { isAccessible = true }.set(null, null)
        // The background is where a push is shown once permission is granted; the foreground test
        // turns the foreground on itself.
        Phone.setForeground(app, false)
    }

    /** The types of the logged events, sorted: they are saved on a pool of threads, in no set order. */
    private fun loggedTypes(consume: Boolean = false): List<Int> {
        // The consume flag goes over as the call's one argument, "true" or "false"; the awaited
        // value is turned into plain lists and maps, here a list of event maps that each hold a
        // numeric type.
        val events = JsBridge.plain(bridge.call("PushNotification.getLoggedEvents", "$consume").await().value) as List<*>
        // After conversion the type is some Number, so toInt() evens them out before sorting; for
        // example, events saved as 1 then 0 come back as [0, 1].
        return events.map { ((it as Map<*, *>)["type"] as Number).toInt() }.sorted()
    }

    /**
     * Every payload carries notification_id, and aos is pasted in raw, so it must be a JSON
     * object; the default {} sends no title, body or link.
     */
    private fun push(id: String, aos: String = "{}") = Phone.deliverPush(app, """{"notification_id":"$id","aos":$aos}""")

    @Test
    fun aPushIsShownWithItsContentAndLogged() {
        // Permission has to be granted before the push arrives, or the push is only received, as
        // the next test shows.
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        // Both image URLs point at this local server so the large icon and the big picture can
        // load.
        val images = ImageServer().url
        push("n-1", """{"title":"제목","body":"본문","icon_color_filter":"#F72F08","thumbnail_image_url":"$images/a.png",
            "large_image_url":"$images/b.png","link":"widget://chat"}""")
        val notification = Phone.notifications(app).single()
        assertEquals("제목", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString())
        assertEquals("본문", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString())
        // The colour #F72F08 becomes the notification colour with full alpha, 0xFFF72F08 as an
        // Int.
        assertEquals(0xFFF72F08.toInt(), notification.color)
        assertNotNull(notification.getLargeIcon())
        assertTrue(notification.extras.containsKey(Notification.EXTRA_PICTURE))
        // The link ends up as the data of the intent saved in the content PendingIntent.
        assertEquals("widget://chat", shadowOf(notification.contentIntent).savedIntent.dataString)
        // One type 0 and one type 1: across these tests, 0 is logged for each push received and 1
        // for each push shown.
        assertEquals(listOf(0, 1), loggedTypes())
    }

    @Test
    fun withoutPermissionOrInTheForegroundItIsOnlyReceived() {
        // No permission has been granted yet, so n-1 is only received.
        push("n-1")
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        Phone.setForeground(app, true)
        // In the foreground, even with permission, a push without show_in_foreground is not shown.
        push("n-2")
        assertEquals(0, Phone.notifications(app).size)
        push("n-3", """{"show_in_foreground":true}""")
        assertEquals(1, Phone.notifications(app).size)
        // One 0 for each of the three receipts and a single 1 for n-3, the only push that was
        // shown.
        assertEquals(listOf(0, 0, 0, 1), loggedTypes())
    }

    @Test
    fun aPushWithoutWrtnOrNotificationIdIsIgnored() {
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        // Neither a null payload nor a payload without notification_id reaches the log, so neither
        // counts even as received.
        Phone.deliverPush(app, null)
        Phone.deliverPush(app, """{"aos":{"title":"x"}}""")
        assertEquals(0, Phone.notifications(app).size)
        assertEquals(emptyList<Int>(), loggedTypes())
    }

    @Test
    fun dismissingAndTappingAreLoggedAndTapsOpenTheLinkOrTheLauncher() {
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        push("n-1")
        Phone.dismissNotification(app)
        push("n-2")
        // A push with no link opens the launcher activity when it is tapped.
        val launcher = Phone.tapNotification(app)!!
        assertEquals("com.lorribex.app.MainActivity", launcher.component?.className)
        push("n-3", """{"link":"widget://chat"}""")
        val link = Phone.tapNotification(app)!!
        assertEquals(Intent.ACTION_VIEW, link.action)
        assertEquals("widget://chat", link.dataString)
        // From here Robolectric checks that a started activity resolves, so a link that no app
        // handles cannot start; the n-4 tap falls back to the main activity and keeps the link as
        // its data.
        shadowOf(app).checkActivities(true)
        push("n-4", """{"link":"nohandler://x"}""")
        val fallback = Phone.tapNotification(app)!!
        assertEquals("com.lorribex.app.MainActivity", fallback.component?.className)
        assertEquals("nohandler://x", fallback.dataString)
        // By type: four 0s for the four pushes received, four 1s for the four shown, three 2s for
        // the three taps and one 3 for the single dismissal.
        assertEquals(listOf(0, 0, 0, 0, 1, 1, 1, 1, 2, 2, 2, 3), loggedTypes())
    }

    @Test
    fun consumingLoggedEventsDeletesThem() {
        // No permission is granted here, so only a type 0 is logged.
        push("n-1")
        // With consume = true the events come back and are deleted, so the plain read that follows
        // finds none.
        assertEquals(listOf(0), loggedTypes(consume = true))
        assertEquals(emptyList<Int>(), loggedTypes())
    }
}
