package com.lorribex.app.ownai

import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.lorribex.app.audio.AudioSessionManager

/**
 * JS's side of an Own AI call: one controller a call; the start promise is the controller's, resolved
 * once the server's session is updated.
 */
class OwnAiCallModule(private val reactContext: ReactApplicationContext) : ReactContextBaseJavaModule(reactContext) {
    private var controller: OwnAiCallController? = null

    override fun getName(): String = "OwnAiCall"

    @ReactMethod
    fun startCall(wsEndpoint: String, authToken: String, cookie: String, promise: Promise) {
        // The old call is closed first, so only one controller is ever live.
        controller?.close()
        controller = OwnAiCallController(
            wsEndpoint,
            authToken,
            cookie,
            promise,
            AudioSessionManager(reactContext),
            OwnAiCallReactNativeEventEmitter(reactContext),
        ).also { it.connect() }
    }

    @ReactMethod
    fun endCall(promise: Promise) {
        // Resolves even when no call was started.
        controller?.close()
        promise.resolve(null)
    }

    /**
     * The current call's status, or null before any call.
     */
    @ReactMethod
    fun getStatus(promise: Promise) {
        // After endCall the closed controller is kept, so its status is still returned.
        promise.resolve(controller?.getStatus())
    }
}
