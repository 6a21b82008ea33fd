package com.lorribex.app.example

import android.app.Activity
import android.app.Notification
import android.media.AudioManager
import com.lorribex.app.MainApplication
import com.lorribex.app.stubs.ImageServer
import com.lorribex.app.stubs.LangCallServer
import com.lorribex.app.stubs.RealtimeServer
import com.lorribex.app.widget.character.CharacterWidgetReceiver
import com.lorribex.app.widget.search.SearchWidgetReceiver
import java.io.File
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

/**
 * The example: runs the script file named by -Dscript, one line a step, and prints what happens.
 *
 *   Module.method arg …     a JS call, JSON arguments; prints what its promise settles with (or "ran", for a
 *                           method without a promise, which gives JS nothing)
 *   grant PERMISSION | deny PERMISSION | activity | wait MS | # comment
 *   volume CURRENT MAX      the music stream's volume, as the phone's keys set it
 *   playservices VERSION    installs Google Play services of that version code
 *   images                  starts the image server stand-in; $IMAGES in later lines is its URL
 *   foreground | background puts the app's process there
 *   push {"notification_id": …}   a push arrives with that "wrtn" JSON (none: without "wrtn")
 *   dismiss | tap           the user swipes away or taps the newest notification
 *   langcall-server PATH    starts the language-call server stand-in at PATH; $LANGCALL is its URL
 *   realtime-server         starts the Own AI realtime server stand-in; $REALTIME is its URL
 *   audiofocus loss|gain    another app takes the audio focus, or gives it back
 *   host NAME URL           the app's image fetches from host NAME are served from URL
 *   widget character|search ID   places that home-screen widget under ID and prints what it shows
 *   png ID FILE [W H]       draws widget ID to a PNG file, as a cell of W x H dp shows it (160 x 160)
 *   tapwidget ID            taps the widget; prints the link it opens and the activity that takes it
 *   dialog campaign|detail|feed|reward|faq [wide] [noimage] FILE   opens that offerwall screen with a
 *                           campaign whose images come from $IMAGES, draws it to FILE, clicks each button
 *   listitem 0…4|grid|list FILE   builds an offerwall list row (CampaignListItemView2 of that layout type,
 *                           bound with that campaign, or CampaignListItemView's grid or list row), draws it
 *                           to FILE and prints its texts
 *   steps DAYS_AGO COUNT    the step sensor records COUNT steps at noon (Asia/Seoul) that many days ago
 *   view NAME               creates the native view that JS places as <NAME>
 *
 * Every event that the modules emit is printed as it comes.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class Example {
    private val pending = mutableListOf<JsBridge.JsPromise>()
    private val vars = mutableMapOf<String, String>()

    @Test
    fun run() {
        // The script path comes only from the "script" system property; without it the run stops
        // before the app is touched.
        val script = File(System.getProperty("script") ?: error("no -Dscript=FILE"))
        val app = RuntimeEnvironment.getApplication() as MainApplication
        // Runs first, as Android starts these before any app code, so the process name and
        // WorkManager are in place before the bridge builds any module.
        Phone.startProcess(app)
        Phone.setUpMediaPlayer()
        Phone.setUpMicrophone()
        val bridge = JsBridge(app) { println("event ${it.name} ${JsBridge.toJson(it.data)}") }
        // Blank lines and "#" lines are dropped before echoing, so they never print a "> " line.
        script.readLines().map { it.trim() }.filter { it.isNotEmpty() && !it.startsWith("#") }.forEach { line ->
            println("> $line")
            // A line with no space has an empty rest, as "activity" or "images" have.
            val word = line.substringBefore(' ')
            // Each "$NAME" is replaced wherever it stands, inside JSON too. With IMAGES set, "x
            // $IMAGES/a.png" becomes "x ", then that URL, then "/a.png". A name not yet set stays
            // as written.
            val rest = vars.entries.fold(line.substringAfter(' ', "")) { text, (name, value) -> text.replace("$$name", value) }
            when {
                word == "grant" -> shadowOf(app).grantPermissions(rest)
                word == "deny" -> shadowOf(app).denyPermissions(rest)
                word == "activity" -> bridge.attach(Robolectric.buildActivity(Activity::class.java).setup().get())
                // The condition never holds, so this always runs the looper for the full MS.
                word == "wait" -> JsBridge.idleUntil(rest.toLong()) { false }
                // Needs two numbers; a third is ignored.
                word == "volume" -> rest.split(' ').map { it.toInt() }.let { (current, max) -> Phone.setMusicVolume(app, current, max) }
                word == "playservices" -> Phone.installPlayServices(app, rest.toLong())
                word == "foreground" || word == "background" -> Phone.setForeground(app, word == "foreground")
                word == "images" -> vars["IMAGES"] = ImageServer().url
                word == "push" -> {
                    // Counted before the push, so only notifications posted after it are
                    // described.
                    val shown = Phone.notifications(app).size
                    // "push" with nothing after it sends no "wrtn" extra at all.
                    Phone.deliverPush(app, rest.ifEmpty { null })
                    println(Phone.notifications(app).drop(shown).lastOrNull()?.let { describe(it) } ?: "no notification")
                }
                word == "dismiss" -> Phone.dismissNotification(app)
                // Prints "opened: null" when the tap started no activity.
                word == "tap" -> println("opened: ${Phone.tapNotification(app)?.let { "${it.action} ${it.component?.className} ${it.data}" }}")
                word == "langcall-server" -> vars["LANGCALL"] = LangCallServer(rest).url
                word == "realtime-server" -> vars["REALTIME"] = RealtimeServer().url
                word == "audiofocus" -> Phone.changeAudioFocus(app, if (rest == "loss") AudioManager.AUDIOFOCUS_LOSS else AudioManager.AUDIOFOCUS_GAIN)
                word == "host" -> rest.split(' ').let { (host, url) -> Phone.serveHost(app, host, url) }
                word == "widget" -> rest.split(' ').let { (kind, id) ->
                    val receiver = if (kind == "search") SearchWidgetReceiver::class.java else CharacterWidgetReceiver::class.java
                    println("widget $id: ${Phone.texts(Phone.placeWidget(app, receiver, id.toInt()))}")
                }
                word == "png" -> rest.split(' ').let { args ->
                    val (id, file) = args
                    // Waits for the widget to be drawn even when a size is given.
                    var view = Phone.awaitWidget(app, id.toInt()) { true }
                    // Only with both W and H is the view rebuilt for that size, so a widget with
                    // layouts by size shows the matching one.
                    if (args.size > 3) view = Phone.widgetViewAt(app, id.toInt(), args[2].toFloat(), args[3].toFloat())
                    // W without H still sets the drawing's width but keeps the default layout:
                    // "png 7 a.png 250" draws 250 x 160 dp.
                    Phone.drawToPng(view, File(file), args.getOrNull(2)?.toInt() ?: 160, args.getOrNull(3)?.toInt() ?: 160)
                    println("widget $id shows ${Phone.texts(view)}, drawn to $file")
                }
                word == "tapwidget" -> Phone.tap(app, Phone.awaitWidget(app, rest.toInt()) { true }).let { intent ->
                    println("opened: ${intent?.action} ${intent?.data} -> ${intent?.let { app.packageManager.resolveActivity(it, 0)?.activityInfo?.name }}")
                }
                word == "dialog" -> rest.split(' ').let { args ->
                    val open = { clicks: MutableList<String> ->
                        Offerwall.open(args[0], Robolectric.buildActivity(Activity::class.java).setup().get(),
                            Offerwall.campaign(vars["IMAGES"] ?: ""), clicks, wide = "wide" in args, hideImage = "noimage" in args)
                    }
                    // This first screen is only drawn; its clicks are not recorded.
                    val root = open(mutableListOf()).window!!.decorView
                    // 360 x 640 dp, or 640 x 640 with "wide".
                    Phone.drawToPng(root, File(args.last()), if ("wide" in args) 640 else 360, 640)
                    println("dialog ${args[0]} shows ${Phone.texts(root)}, drawn to ${args.last()}")
                    // Each button is clicked on a screen of its own, as a person opens it again.
                    for (i in Offerwall.buttons(root).indices) {
                        val clicks = mutableListOf<String>()
                        val dialog = open(clicks)
                        // Buttons are found again on the fresh screen by index, so this holds only
                        // while each screen lists them in the same order.
                        val label = Offerwall.click(Offerwall.buttons(dialog.window!!.decorView)[i])
                        // Lets work that the click posts run before clicks and isShowing are read.
                        JsBridge.idleUntil(100) { false }
                        println("  click '$label' -> $clicks${if (dialog.isShowing) "" else ", dismissed"}")
                    }
                }
                word == "listitem" -> rest.split(' ').let { (kind, file) ->
                    // The rows take their size from the screen's: a phone's, not Robolectric's 320 x 470 dp.
                    RuntimeEnvironment.setQualifiers("w360dp-h780dp-xxhdpi")
                    val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
                    val item = Offerwall.listItem(kind, activity, Offerwall.campaign(vars["IMAGES"] ?: ""))
                    // A grid row is drawn 240 dp tall, any other row 100.
                    Phone.drawToPng(item, File(file), 360, if (kind == "grid") 240 else 100)
                    println("list item $kind shows ${Phone.texts(item)}, drawn to $file")
                }
                word == "steps" -> rest.split(' ').map { it.toLong() }.let { (daysAgo, steps) -> Phone.recordSteps(daysAgo, steps.toInt()) }
                word == "view" -> println("view $rest: ${bridge.createView(rest).javaClass.name}")
                '.' in word -> {
                    // Waits up to 2 s; a promise still open is kept for the end of the script.
                    val promise = bridge.call(word, rest).await(2000)
                    if (promise.settled) println(promise) else pending.add(promise)
                }
                else -> error("unknown line: $line")
            }
        }
        // All kept promises share one 3 s wait; any still open print as "pending".
        JsBridge.idleUntil(3000) { pending.all { it.settled } }
        pending.forEach { println(it) }
    }

    private fun describe(n: Notification): String {
        val extras = n.extras
        return "notification: title=${extras.getCharSequence(Notification.EXTRA_TITLE)} text=${extras.getCharSequence(Notification.EXTRA_TEXT)}" +
            " color=#${Integer.toHexString(n.color)} largeIcon=${n.getLargeIcon() != null} picture=${extras.containsKey(Notification.EXTRA_PICTURE)}" +
            " link=${n.contentIntent?.let { shadowOf(it).savedIntent.data }}"
    }
}
