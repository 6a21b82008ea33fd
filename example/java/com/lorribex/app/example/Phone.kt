package com.lorribex.app.example

import android.app.Activity
import android.app.ActivityManager
import android.app.Application
import android.app.Notification
import android.app.NotificationManager
import android.content.Intent
import android.app.ActivityManager.RunningAppProcessInfo
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.os.Process
import com.sun.net.httpserver.HttpServer
import java.io.ByteArrayOutputStream
import java.net.InetAddress
import java.net.InetSocketAddress
import java.util.concurrent.ThreadPoolExecutor
import android.content.pm.PackageInfo
import android.content.pm.Signature
import android.media.AudioManager
import com.google.android.gms.fitness.LocalRecordingClient
import java.time.LocalDate
import java.time.ZoneId
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/**
 * The device state that jobs read, set as a phone would hold it.
 */
object Phone {
    /**
     * Installs Google Play services of [versionCode] beside the Play Store, signed as the real ones
     * are: their certificate is the first one that play-services-basement itself trusts.
     */
    fun installPlayServices(context: Context, versionCode: Long) {
        val known = Class.forName("com.google.android.gms.common.zzm").getDeclaredField("zza")
            .apply { isAccessible = true }.get(null) as Array<*>
        val certificate = known[0]!!.javaClass.superclass.getDeclaredMethod("zzf")
            .apply { isAccessible = true }.invoke(known[0]) as ByteArray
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
        val start = LocalDate.now().minusDays(daysAgo).atTime(12, 0).atZone(ZoneId.of("Asia/Seoul")).toInstant().toEpochMilli()
        LocalRecordingClient.record(start, start + 60_000, steps)
    }

    /** Puts the app's process in the foreground or in the background. */
    fun setForeground(context: Context, foreground: Boolean) {
        val activityManager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        shadowOf(activityManager).setProcesses(listOf(ActivityManager.RunningAppProcessInfo().apply {
            processName = context.packageName
            pid = Process.myPid()
            importance = if (foreground) RunningAppProcessInfo.IMPORTANCE_FOREGROUND else RunningAppProcessInfo.IMPORTANCE_CACHED
        }))
    }

    /**
     * A local HTTP server of images: any path ending in `.png` answers a PNG of one colour (#RRGGBB
     * from the name, when it is one, as in /ff8800.png), 64x64 pixels. Hands back its base URL.
     */
    fun startImageServer(): String {
        val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
        server.createContext("/") { exchange ->
            val name = exchange.requestURI.path.substringAfterLast('/').substringBefore('.')
            val color = runCatching { Color.parseColor("#$name") }.getOrDefault(Color.rgb(0xF7, 0x2F, 0x08))
            val bitmap = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888).apply { eraseColor(color) }
            val bytes = ByteArrayOutputStream().also { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }.toByteArray()
            exchange.responseHeaders.add("Content-Type", "image/png")
            exchange.sendResponseHeaders(200, bytes.size.toLong())
            exchange.responseBody.use { it.write(bytes) }
        }
        server.start()
        return "http://127.0.0.1:${server.address.port}"
    }

    /** A push arrives as the messaging service delivers it: a RECEIVE broadcast with a "wrtn" JSON extra. */
    fun deliverPush(context: Context, wrtn: String?) {
        val intent = Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(context.packageName)
        if (wrtn != null) intent.putExtra("wrtn", wrtn)
        context.sendBroadcast(intent)
        awaitPushWork()
    }

    /** Runs the main looper until the push library's background threads have nothing left to do. */
    fun awaitPushWork() {
        val dispatchers = Class.forName("ai.lorribex.pushnotification.concurrent.Dispatchers")
        val io = dispatchers.getMethod("getIo").invoke(dispatchers.getField("INSTANCE").get(null)) as ThreadPoolExecutor
        JsBridge.idleUntil(100) { false }
        JsBridge.idleUntil(10_000) { io.activeCount == 0 && io.queue.isEmpty() }
    }

    /** The notifications shown, oldest first. */
    fun notifications(context: Context): List<Notification> = shown(context).map { it.notification }

    private fun shown(context: Context) =
        (context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).activeNotifications.sortedBy { it.postTime }

    /** The newest notification leaves the shade, as a swipe or an auto-cancelling tap takes it away. */
    private fun takeNewest(context: Context): Notification {
        val newest = shown(context).last()
        (context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).cancel(newest.tag, newest.id)
        return newest.notification
    }

    /** The user swipes the newest notification away. */
    fun dismissNotification(context: Context) {
        takeNewest(context).deleteIntent.send()
        awaitPushWork()
    }

    /**
     * The user taps the newest notification: its activity starts as Android starts it, and what that
     * activity started in turn is handed back.
     */
    fun tapNotification(context: Context): Intent? {
        takeNewest(context).contentIntent.send()
        JsBridge.idleUntil(100) { false }
        val started = shadowOf(context as Application).nextStartedActivity ?: return null
        val component = started.component ?: return started
        @Suppress("UNCHECKED_CAST")
        Robolectric.buildActivity(Class.forName(component.className) as Class<Activity>, started).create()
        awaitPushWork()
        return shadowOf(context).nextStartedActivity
    }

    fun setMusicVolume(context: Context, current: Int, max: Int) {
        val audio = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        shadowOf(audio).setStreamMaxVolume(max)
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, current, 0)
    }
}
