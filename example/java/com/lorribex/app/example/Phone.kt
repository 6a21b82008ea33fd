package com.lorribex.app.example

import android.content.Context
import android.content.pm.PackageInfo
import android.content.pm.Signature
import android.media.AudioManager
import com.google.android.gms.fitness.LocalRecordingClient
import java.time.LocalDate
import java.time.ZoneId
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

    fun setMusicVolume(context: Context, current: Int, max: Int) {
        val audio = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        shadowOf(audio).setStreamMaxVolume(max)
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, current, 0)
    }
}
