/*
 * Defines the callbacks a call uses to tell JS about its socket, its realtime events and its
 * playback streaming, plus one implementation that forwards each callback to
 * ReactNativeEventEmitter. Socket callbacks emit an event with no data, or one carrying only a
 * message. Event callbacks send the event's toWritableMap, so each event subclass decides its own
 * payload. The playback callbacks come from AudioPlayerCallback and emit start and stop events
 * with no data.
 */
package com.lorribex.app.ownai

import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.ReactApplicationContext
import com.lorribex.app.audio.AudioPlayerCallback
import com.lorribex.app.bridge.ReactNativeEventEmitter
import com.lorribex.app.bridge.ReactNativeEventEmitter.NativeEvent

/**
 * What a call tells JS: the socket's state, the call's events and the player's streaming.
 */
interface OwnAiCallReactNativeEvents : AudioPlayerCallback {
    fun onConnected()
    fun onFailed(message: String)
    fun onClosed()
    fun onEvent(event: RealTimeEvent)
    fun onCallStarted(event: RealTimeEvent)
    fun onCallEnded(event: RealTimeEvent)
    fun onError(event: RealTimeEvent)
}

/**
 * Emits each call event to JS under its NativeEvent name, with the event's bridge map.
 */
class OwnAiCallReactNativeEventEmitter(reactContext: ReactApplicationContext) : OwnAiCallReactNativeEvents {
    private val emitter = ReactNativeEventEmitter(reactContext)

    override fun onConnected() = emitter.emit(NativeEvent.OWN_AI_WS_CONNECTED)

    override fun onFailed(message: String) =
        emitter.emit(NativeEvent.OWN_AI_WS_FAILED, Arguments.createMap().apply { putString("message", message) })

    override fun onClosed() = emitter.emit(NativeEvent.OWN_AI_WS_CLOSED)

    /**
     * All events that go through onEvent share one name, so JS tells them apart by the type field
     * in the map.
     */
    override fun onEvent(event: RealTimeEvent) = emitter.emit(NativeEvent.OWN_AI_CALL_EVENT, event.toWritableMap())

    override fun onCallStarted(event: RealTimeEvent) = emitter.emit(NativeEvent.OWN_AI_CALL_STARTED, event.toWritableMap())

    override fun onCallEnded(event: RealTimeEvent) = emitter.emit(NativeEvent.OWN_AI_CALL_ENDED, event.toWritableMap())

    /**
     * Errors go out under the fatal-error name, separate from the generic call event.
     */
    override fun onError(event: RealTimeEvent) = emitter.emit(NativeEvent.OWN_AI_CALL_FATAL_ERROR, event.toWritableMap())

    override fun onPlaybackStartStream() = emitter.emit(NativeEvent.OWN_AI_AUDIO_START_STREAM)

    override fun onPlaybackStopStream() = emitter.emit(NativeEvent.OWN_AI_AUDIO_STOP_STREAM)
}
