/*
 * Sends named events from native code to the JavaScript side of a React Native app through the
 * device event emitter, and each NativeEvent holds the string name that JS listeners subscribe to.
 */
package com.lorribex.app.bridge

import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.WritableMap
import com.facebook.react.modules.core.DeviceEventManagerModule

class ReactNativeEventEmitter(reactContext: ReactApplicationContext) : ReactContextBaseJavaModule(reactContext) {
    override fun getName(): String = "ReactNativeEventEmitter"

    fun emit(type: NativeEvent, params: WritableMap? = null) {
        // The enum's string value, not its constant name, is the event name on the JS side, and
        // params may be null to send an event with no payload.
        reactApplicationContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter::class.java).emit(type.value, params)
    }

    enum class NativeEvent(val value: String) {
        OWN_AI_WS_CONNECTED("own-ai.ws-connected"),
        OWN_AI_WS_FAILED("own-ai.ws-failed"),
        OWN_AI_WS_CLOSED("own-ai.ws-closed"),
        OWN_AI_CALL_EVENT("own-ai.call.event"),
        OWN_AI_CALL_STARTED("own-ai.call.started"),
        OWN_AI_CALL_ENDED("own-ai.call.ended"),
        OWN_AI_CALL_FATAL_ERROR("own-ai.call.error"),
        OWN_AI_AUDIO_START_STREAM("own-ai.audio.start-stream"),
        OWN_AI_AUDIO_STOP_STREAM("own-ai.audio.stop-stream"),
        OWN_AI_AUDIO_DEVICE_CHANGED("own-ai.call.audio-device-changed")
    }
}
