/*
 * A React Native module, registered under the name "AudioManager", that gives JavaScript
 * promise-based calls. They route the hardware volume keys to the media stream or back to the
 * system stream, and they report the media volume as a percentage. Each method resolves its
 * promise on success or rejects it with an error code when an exception is thrown.
 */
package com.lorribex.app.audio

import android.content.Context
import android.media.AudioManager
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod

class AudioManagerModule(reactContext: ReactApplicationContext) : ReactContextBaseJavaModule(reactContext) {
  private val audioManager: AudioManager = reactContext.getSystemService(Context.AUDIO_SERVICE) as AudioManager

  override fun getName(): String {
    return "AudioManager"
  }

  @ReactMethod
  fun enableMediaVolumeControl(promise: Promise) {
    try {
      // Setting MODE_NORMAL takes the device out of any call or communication mode before the
      // volume keys are pointed at music.
      audioManager.mode = AudioManager.MODE_NORMAL

      // With no current activity, the safe call skips the assignment and the promise still
      // resolves.
      currentActivity?.volumeControlStream = AudioManager.STREAM_MUSIC

      promise.resolve(null)
    } catch (e: Exception) {
      promise.reject("AUDIO_MANAGER_ERROR", "Failed to enable media volume control", e)
    }
  }

  @ReactMethod
  fun disableMediaVolumeControl(promise: Promise) {
    try {
      // Hands the volume keys back to the system stream, the reverse of enableMediaVolumeControl.
      currentActivity?.volumeControlStream = AudioManager.STREAM_SYSTEM

      promise.resolve(null)
    } catch (e: Exception) {
      promise.reject("AUDIO_MANAGER_ERROR", "Failed to disable media volume control", e)
    }
  }

  /**
   * stub method, resolves immediately
   */

  @ReactMethod
  fun deactivateAudioIfOtherAudioPlaying(promise: Promise) {
    try {
      promise.resolve(null)
    } catch (e: Exception) {
      promise.reject("AUDIO_MANAGER_ERROR", "Failed to deactivate audio session", e)
    }
  }

  @ReactMethod
  fun getMediaVolume(promise: Promise) {
    try {
      val currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC)
      val maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC)

      // The float division keeps the fraction, so 7 of 15 steps gives about 46.67 rather than a
      // rounded integer.
      val volume = (currentVolume.toFloat() / maxVolume.toFloat() * 100)

      promise.resolve(volume)
    } catch (e: Exception) {
      promise.reject(
        "AUDIO_GET_VOLUME_ERROR", "Failed to get media volume", e
      )
    }
  }
}
