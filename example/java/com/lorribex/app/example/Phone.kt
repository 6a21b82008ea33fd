package com.lorribex.app.example

import android.app.Activity
import android.app.ActivityManager
import android.app.Application
import android.app.Notification
import android.app.NotificationManager
import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProviderInfo
import android.content.BroadcastReceiver
import android.content.ComponentName
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.util.SizeF
import android.widget.FrameLayout
import android.widget.RemoteViews
import android.widget.TextView
import androidx.startup.InitializationProvider
import androidx.work.impl.WorkManagerImpl
import coil.Coil
import coil.ImageLoader
import java.io.File
import java.io.FileOutputStream
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.OkHttpClient
import android.content.Intent
import android.app.ActivityManager.RunningAppProcessInfo
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.os.Process
import java.util.concurrent.ThreadPoolExecutor
import android.content.pm.PackageInfo
import android.content.pm.Signature
import android.media.AudioManager
import com.google.android.gms.fitness.LocalRecordingClient
import java.time.LocalDate
import java.time.ZoneId
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAudioRecord
import org.robolectric.shadows.ShadowMediaPlayer

/**
 * The device state that jobs read, set as a phone would hold it.
 */
object Phone {
    /**
     * Installs Google Play services of [versionCode] beside the Play Store, signed as the real ones
     * are: their certificate is the first one that play-services-basement itself trusts.
     */
    fun installPlayServices(context: Context, versionCode: Long) {
        // Reads play-services-basement's own list of trusted certificates; the bytes of its first
        // entry sign both packages.
        val known = Class.forName("com.google.android.gms.common.zzm").getDeclaredField("zza")
            .apply { isAccessible = true }.get(null) as Array<*>
        val certificate = known[0]!!.javaClass.superclass.getDeclaredMethod("zzf")
            .apply { isAccessible = true }.invoke(known[0]) as ByteArray
        // The Play Store is installed with the same version code and certificate.
        for (name in listOf("com.android.vending", "com.google.android.gms")) {
            shadowOf(context.packageManager).installPackage(PackageInfo().apply {
                packageName = name
                longVersionCode = versionCode
                @Suppress("DEPRECATION")
                signatures = arrayOf(Signature(certificate))
            })
        }
    }

    /** What the step sensor records: [steps] at noon, Asia/Seoul time, [daysAgo] days ago. */
    fun recordSteps(daysAgo: Long, steps: Int) {
        // Noon in Seoul on a date taken in the JVM's default zone; daysAgo 1 is the day before
        // that date.
        val start = LocalDate.now().minusDays(daysAgo).atTime(12, 0).atZone(ZoneId.of("Asia/Seoul")).toInstant().toEpochMilli()
        // Each record spans one minute from noon.
        LocalRecordingClient.record(start, start + 60_000, steps)
    }

    /** Puts the app's process in the foreground or in the background. */
    fun setForeground(context: Context, foreground: Boolean) {
        val activityManager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        // Replaces the whole process list with this single entry.
        shadowOf(activityManager).setProcesses(listOf(ActivityManager.RunningAppProcessInfo().apply {
            processName = context.packageName
            pid = Process.myPid()
            importance = if (foreground) RunningAppProcessInfo.IMPORTANCE_FOREGROUND else RunningAppProcessInfo.IMPORTANCE_CACHED
        }))
    }

    /** A push arrives as the messaging service delivers it: a RECEIVE broadcast with a "wrtn" JSON extra. */
    fun deliverPush(context: Context, wrtn: String?) {
        // Limited to the app's package, so only the app's receivers get it.
        val intent = Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(context.packageName)
        if (wrtn != null) intent.putExtra("wrtn", wrtn)
        context.sendBroadcast(intent)
        awaitPushWork()
    }

    /** Runs the main looper until the push library's background threads have nothing left to do. */
    fun awaitPushWork() {
        val dispatchers = Class.forName("ai.lorribex.pushnotification.concurrent.Dispatchers")
        // The push library's I/O pool, reached by reflection.
        val io = dispatchers.getMethod("getIo").invoke(dispatchers.getField("INSTANCE").get(null)) as ThreadPoolExecutor
        // Gives the broadcast time to reach its receiver and queue work first; an idle pool
        // checked sooner would end the wait at once.
        JsBridge.idleUntil(100) { false }
        JsBridge.idleUntil(10_000) { io.activeCount == 0 && io.queue.isEmpty() }
    }

    /** The notifications shown, oldest first. */
    fun notifications(context: Context): List<Notification> = shown(context).map { it.notification }

    /**
     * Sorted by post time, oldest first.
     */
    private fun shown(context: Context) =
        (context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).activeNotifications.sortedBy { it.postTime }

    /** The newest notification leaves the shade, as a swipe or an auto-cancelling tap takes it away. */
    private fun takeNewest(context: Context): Notification {
        // Throws when no notification is shown.
        val newest = shown(context).last()
        (context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).cancel(newest.tag, newest.id)
        return newest.notification
    }

    /** The user swipes the newest notification away. */
    fun dismissNotification(context: Context) {
        // Cancelling does not fire the delete intent, so it is sent by hand.
        takeNewest(context).deleteIntent.send()
        awaitPushWork()
    }

    /**
     * The user taps the newest notification: its activity starts as Android starts it, and what that
     * activity started in turn is handed back.
     */
    fun tapNotification(context: Context): Intent? {
        // As with a swipe, cancelling leaves the content intent unsent, so it is sent by hand.
        takeNewest(context).contentIntent.send()
        JsBridge.idleUntil(100) { false }
        // null when the tap started nothing; an intent without a component is handed back as it
        // is.
        val started = shadowOf(context as Application).nextStartedActivity ?: return null
        val component = started.component ?: return started
        @Suppress("UNCHECKED_CAST")
        Robolectric.buildActivity(Class.forName(component.className) as Class<Activity>, started).create()
        awaitPushWork()
        // What that activity started, or null.
        return shadowOf(context).nextStartedActivity
    }

    /**
     * Starts the app's process parts that Android starts before any of its code runs: the process name
     * that its ApplicationInfo holds, and androidx.startup's provider (which initializes WorkManager).
     */
    fun startProcess(context: Context) {
        context.applicationInfo.processName = context.packageName
        // A new process has no WorkManager yet; under Robolectric the last test's one is still there.
        WorkManagerImpl.setDelegate(null)
        // androidx.startup's authority is the package name followed by ".androidx-startup".
        Robolectric.setupContentProvider(InitializationProvider::class.java, "${context.packageName}.androidx-startup")
    }

    /**
     * Images that the app fetches from [host] come from [baseUrl] instead, as the phone's network would
     * serve them.
     */
    fun serveHost(context: Context, host: String, baseUrl: String) {
        // Only scheme, host and port are swapped: the path and query of the request stay, and any
        // path in baseUrl is not used.
        val local = baseUrl.toHttpUrl()
        val client = OkHttpClient.Builder().addInterceptor { chain ->
            val request = chain.request()
            if (request.url.host != host) chain.proceed(request)
            else chain.proceed(request.newBuilder().url(request.url.newBuilder().scheme(local.scheme).host(local.host).port(local.port).build()).build())
        }.build()
        // Replaces Coil's shared loader, so only fetches through Coil are redirected.
        Coil.setImageLoader(ImageLoader.Builder(context).okHttpClient(client).build())
    }

    /**
     * Places a home-screen widget of [receiver] under [id] and sends it the update broadcast, as the
     * launcher does; hands back once its view is drawn.
     */
    fun placeWidget(context: Context, receiver: Class<out BroadcastReceiver>, id: Int): View {
        val manager = AppWidgetManager.getInstance(context)
        val component = ComponentName(context, receiver)
        // The provider is added once; later calls reuse it.
        if (manager.installedProviders.none { it.provider == component }) {
            shadowOf(manager).addInstalledProvider(AppWidgetProviderInfo().apply { provider = component })
        }
        // Binding an id again gives it to this component.
        shadowOf(manager).bindAppWidgetId(id, component)
        val update = Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setComponent(component)
            .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, intArrayOf(id))
        // Android hands an explicit broadcast to that receiver alone; Robolectric offers it to every
        // receiver of the action, so the others step aside meanwhile.
        val others = shadowOf(context as Application).registeredReceivers
            .filter { it.intentFilter.hasAction(update.action) && it.broadcastReceiver.javaClass != receiver }
        // Unregistered only for this broadcast, then registered again below.
        others.forEach { context.unregisterReceiver(it.broadcastReceiver) }
        context.sendBroadcast(update)
        JsBridge.idleUntil(100) { false }
        others.forEach { context.registerReceiver(it.broadcastReceiver, it.intentFilter) }
        return awaitWidget(context, id) { true }
    }

    /** Waits until the widget's view shows what [shown] looks for, and hands it back. */
    fun awaitWidget(context: Context, id: Int, shown: (View) -> Boolean): View {
        val manager = shadowOf(AppWidgetManager.getInstance(context))
        // Laid out before each check, so texts and sizes are measured; waits up to 10 s.
        JsBridge.idleUntil(10_000) { manager.getViewFor(id)?.let { view -> lay(view); shown(view) } == true }
        return manager.getViewFor(id)
    }

    /**
     * The widget's view as a launcher cell of [widthDp] x [heightDp] shows it: of a widget that gives
     * several layouts by size, the one for that size.
     */
    fun widgetViewAt(context: Context, id: Int, widthDp: Float, heightDp: Float): View {
        val manager = shadowOf(AppWidgetManager.getInstance(context))
        // The shadow keeps its widgets in a private field, read by reflection.
        val info = manager.javaClass.getDeclaredField("widgetInfos").apply { isAccessible = true }.get(manager) as Map<*, *>
        val widget = info[id]!!
        val views = widget.javaClass.getDeclaredField("lastRemoteViews").apply { isAccessible = true }.get(widget) as RemoteViews
        // The size picks the layout from a widget that maps sizes to layouts.
        return views.apply(context, FrameLayout(context), null, SizeF(widthDp, heightDp))
    }

    /** The texts that a view shows, in order. */
    fun texts(view: View): List<String> = when {
        view.visibility != View.VISIBLE -> emptyList()
        // Empty texts are left out.
        view is TextView -> listOf(view.text.toString()).filter { it.isNotEmpty() }
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    /** Taps the first view that takes clicks, as a finger would; hands back the activity started. */
    fun tap(context: Context, view: View): Intent? {
        // Depth first, parent before children: the first visible view with a click listener.
        // Throws below when there is none.
        fun clickable(v: View): View? = if (v.visibility != View.VISIBLE) null else if (v.hasOnClickListeners()) v
            else (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { clickable(g.getChildAt(it)) } }
        clickable(view)!!.performClick()
        // Waits up to 5 s for an activity to start; nextStartedActivity then takes it off the
        // list.
        JsBridge.idleUntil(5000) { shadowOf(context as Application).peekNextStartedActivity() != null }
        return shadowOf(context as Application).nextStartedActivity
    }

    /** Draws [view] at the size of a widget cell and saves it as a PNG. */
    fun drawToPng(view: View, file: File, widthDp: Int = 160, heightDp: Int = 160) {
        lay(view, widthDp, heightDp)
        // Pixel size from the layout: 160 dp at density 3 is 480 x 480.
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        // Transparent parts of the view show this fill in the PNG.
        bitmap.eraseColor(Color.rgb(0x44, 0x66, 0x88))
        view.draw(Canvas(bitmap))
        file.absoluteFile.parentFile?.mkdirs()
        FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }

    private fun lay(view: View, widthDp: Int = 160, heightDp: Int = 160) {
        val density = view.resources.displayMetrics.density
        // toInt truncates: 160 dp at density 2.625 is 420 px.
        val width = (widthDp * density).toInt()
        val height = (heightDp * density).toInt()
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY))
        view.layout(0, 0, width, height)
    }

    /** The phone's media player plays any clip it is given, [durationMs] long. */
    fun setUpMediaPlayer(durationMs: Int = 400) =
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(durationMs, 0) }

    /** The microphone hears a tone, and gives its 16-bit samples at the pace that they are spoken. */
    fun setUpMicrophone() = ShadowAudioRecord.setSource(object : ShadowAudioRecord.AudioRecordSource {
        override fun readInByteArray(audioData: ByteArray, offsetInBytes: Int, sizeInBytes: Int, isBlocking: Boolean): Int {
            // 48 bytes a millisecond: 4,800 bytes take 100 ms. That is 24,000 16-bit samples a
            // second for one channel.
            Thread.sleep(sizeInBytes / 48L)
            // 32 bytes of 20, then 32 of -20. As little-endian 16-bit samples that is 16 samples
            // of 5140, then 16 of -4884: a square wave of 32 samples, 750 Hz at 24,000 samples a
            // second. The pattern restarts with each read.
            for (i in 0 until sizeInBytes) audioData[offsetInBytes + i] = (if (i % 64 < 32) 20 else -20).toByte()
            return sizeInBytes
        }
    })

    /** Another app takes the audio focus (or gives it back) from the last one that asked for it. */
    fun changeAudioFocus(context: Context, change: Int) {
        val audio = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        // Goes to the listener of the last focus request; throws when none was made.
        shadowOf(audio).lastAudioFocusRequest.listener.onAudioFocusChange(change)
    }

    fun setMusicVolume(context: Context, current: Int, max: Int) {
        val audio = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        // The max is set first, so the volume is set against the new max.
        shadowOf(audio).setStreamMaxVolume(max)
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, current, 0)
    }
}
