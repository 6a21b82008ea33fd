/*
 * Calls the audio, app-link and image-crop modules through the JS bridge on a Robolectric
 * application. It checks their effect on the AudioManager and on an attached activity. The volume
 * test runs first with no activity attached and then with one, so both cases are covered.
 */
package com.lorribex.app.audio

import android.app.Activity
import android.content.Context
import android.media.AudioManager
import android.widget.ImageView
import com.lorribex.app.MainApplication
import com.lorribex.app.example.JsBridge
import com.lorribex.app.example.Phone
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class AudioLinkingCropTest {
    private val app = RuntimeEnvironment.getApplication() as MainApplication
    private val bridge = JsBridge(app)
    private val audio = app.getSystemService(Context.AUDIO_SERVICE) as AudioManager

    private fun call(call: String, args: String = "") = bridge.call(call, args).await()

    @Test
    fun mediaVolumeControlFollowsTheCurrentActivity() {
        // The test starts in a call mode so that the switch to MODE_NORMAL below can be seen.
        audio.mode = AudioManager.MODE_IN_COMMUNICATION
        // With no activity attached, both volume calls still resolve rather than reject.
        assertFalse(call("AudioManager.enableMediaVolumeControl").rejected)
        assertEquals(AudioManager.MODE_NORMAL, audio.mode)
        assertFalse(call("AudioManager.disableMediaVolumeControl").rejected)

        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        // Once an activity is attached, the volume calls set that activity's volume control
        // stream.
        bridge.attach(activity)
        call("AudioManager.enableMediaVolumeControl")
        assertEquals(AudioManager.STREAM_MUSIC, activity.volumeControlStream)
        call("AudioManager.disableMediaVolumeControl")
        assertEquals(AudioManager.STREAM_SYSTEM, activity.volumeControlStream)
        assertTrue(call("AudioManager.deactivateAudioIfOtherAudioPlaying").settled)
    }

    @Test
    fun mediaVolumeIsAPercentOfTheMaximum() {
        Phone.setMusicVolume(app, 7, 15)
        // 7 of 15 is 46.666…, returned as a Float percent; the 0.01 tolerance covers the rounding.
        assertEquals(46.67f, call("AudioManager.getMediaVolume").value as Float, 0.01f)
    }

    @Test
    fun openAppLinkRunsFromJs() {
        // Only that the call ran is checked, not what it opened.
        assertTrue(call("WrtnLinkingManager.openAppLink", "\"https://lorribex.example\"").ran)
    }

    @Test
    fun imageCropToolsAndItsViewAreRegisteredUnderTheirJsNames() {
        bridge.module("ImageCropTools")
        assertTrue(bridge.createView("ImageCropView") is ImageView)
    }
}
