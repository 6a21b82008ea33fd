/*
 * Registers a React Native native module named WrtnLinkingManager and exposes openAppLink to
 * JavaScript as a bridge method.
 */
package com.lorribex.app.linking

import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod

class WrtnLinkingManagerModule(reactContext: ReactApplicationContext): ReactContextBaseJavaModule(reactContext) {
    companion object {
        /**
         * getName returns this name, and JS looks the module up by it.
         */
        const val NAME = "WrtnLinkingManager"
    }
    
    override fun getName(): String {
        return NAME
    }

    @ReactMethod
    fun openAppLink(url: String): Boolean {
        return true
    }
}
