/*
 * Holds voice-call audio focus and watches the output devices while focus is held.
 * requestAudioFocus builds a voice-communication speech focus request, registers a device callback
 * and asks for focus. Focus changes are passed on to the registered listeners. Each time a device
 * is added or removed, the current output name is emitted to JS. abandonAudioFocus undoes all of
 * this and clears the listeners, so listeners have to be added again before the next request.
 */
package com.lorribex.app.audio

import android.content.Context
import android.media.AudioAttributes
import android.media.AudioDeviceCallback
import android.media.AudioDeviceInfo
import android.media.AudioFocusRequest
import android.media.AudioManager
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.ReactApplicationContext
import com.lorribex.app.bridge.ReactNativeEventEmitter

/**
 * Holds the call's audio focus, tells its listeners when focus is lost or gained, and reports a change
 * of output device to JS.
 */
class AudioSessionManager(reactContext: ReactApplicationContext) {
  private val audioManager = reactContext.getSystemService(Context.AUDIO_SERVICE) as AudioManager
  private val emitter = ReactNativeEventEmitter(reactContext)
  /**
   * Listeners added with addListener hear focus changes until abandonAudioFocus clears the list.
   */
  private val listeners = mutableListOf<AudioFocusEventListener>()
  private var focusRequest: AudioFocusRequest? = null

  private val deviceCallback = object : AudioDeviceCallback() {
    override fun onAudioDevicesAdded(addedDevices: Array<out AudioDeviceInfo>) = reportDevice()
    override fun onAudioDevicesRemoved(removedDevices: Array<out AudioDeviceInfo>) = reportDevice()
  }

  fun addListener(listener: AudioFocusEventListener) {
    listeners.add(listener)
  }

  fun requestAudioFocus(): Boolean {
    val request = AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN)
      .setAudioAttributes(
        AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_VOICE_COMMUNICATION)
          .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH).build()
      )
      .setOnAudioFocusChangeListener { change ->
        when (change) {
          // A transient loss is treated the same as a full loss. A ducking loss matches no branch
          // and is ignored. Iterating over a copy means a listener can add another listener during
          // the callback without a ConcurrentModificationException.
          AudioManager.AUDIOFOCUS_LOSS, AudioManager.AUDIOFOCUS_LOSS_TRANSIENT -> listeners.toList().forEach { it.onLossFocus() }
          AudioManager.AUDIOFOCUS_GAIN -> listeners.toList().forEach { it.onGainFocus() }
        }
      }
      .build()
    focusRequest = request
    // With a null handler, AudioManager runs the device callbacks on the main looper.
    audioManager.registerAudioDeviceCallback(deviceCallback, null)
    // The device callback stays registered even when focus is refused, so after a false result
    // abandonAudioFocus is still needed to unregister it.
    return audioManager.requestAudioFocus(request) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED
  }

  fun abandonAudioFocus() {
    audioManager.unregisterAudioDeviceCallback(deviceCallback)
    focusRequest?.let { audioManager.abandonAudioFocusRequest(it) }
    focusRequest = null
    listeners.clear()
  }

  /**
   * The output that a call's audio goes to: a headset or Bluetooth device when one is connected,
   * else the speaker.
   */
  fun getCurrentAudioDevice(): String {
    // The checks run in order, so Bluetooth outranks a wired headset, and a wired headset outranks
    // USB. For example, with A2DP and wired headphones both connected, the result is "bluetooth".
    val types = audioManager.getDevices(AudioManager.GET_DEVICES_OUTPUTS).map { it.type }.toSet()
    return when {
      AudioDeviceInfo.TYPE_BLUETOOTH_SCO in types || AudioDeviceInfo.TYPE_BLUETOOTH_A2DP in types -> "bluetooth"
      AudioDeviceInfo.TYPE_WIRED_HEADSET in types || AudioDeviceInfo.TYPE_WIRED_HEADPHONES in types -> "headphones"
      AudioDeviceInfo.TYPE_USB_HEADSET in types -> "usb"
      else -> "speaker"
    }
  }

  private fun reportDevice() {
    emitter.emit(
      ReactNativeEventEmitter.NativeEvent.OWN_AI_AUDIO_DEVICE_CHANGED,
      Arguments.createMap().apply { putString("audioDevice", getCurrentAudioDevice()) }
    )
  }
}
