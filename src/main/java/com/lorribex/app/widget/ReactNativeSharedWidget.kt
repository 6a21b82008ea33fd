/*
 * Gives JavaScript a bridge for writing or clearing widget state by key. Each call launches a
 * coroutine on the IO dispatcher and returns at once. The coroutine builds a fresh
 * CharacterWidgetStateManager from the React context and delegates to it. It then settles the
 * promise: resolved with null on success, or rejected with the caught exception.
 */
package com.lorribex.app.widget

import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.lorribex.app.widget.character.CharacterWidgetStateManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class ReactNativeSharedWidget(val reactContext: ReactApplicationContext): ReactContextBaseJavaModule(reactContext) {
    /**
     * JavaScript finds the module by this string, so renaming it breaks the lookup on the JS side.
     */
    override fun getName(): String {
        return "ReactNativeSharedWidget"
    }

    @ReactMethod
    fun setData(key: String, data: String, promise: Promise) {
        // The caller learns the outcome only through the promise, never from this method's return.
        CoroutineScope(Dispatchers.IO).launch {
            try {
                Logger.debug("setData called from react native $key $data")
                val characterWidgetManager = CharacterWidgetStateManager(reactContext)
                characterWidgetManager.update(key, data)
                promise.resolve(null)
            } catch (e: Exception) {
                promise.reject(e)
            }
        }
    }

    @ReactMethod
    fun resetData(key: String, promise: Promise) {
        CoroutineScope(Dispatchers.IO).launch {
            try {
                Logger.debug("resetData called from react native $key")
                val characterWidgetManager = CharacterWidgetStateManager(reactContext)
                characterWidgetManager.reset(key)
                promise.resolve(null)
            } catch (e: Exception) {
                promise.reject(e)
            }
        }
    }
}
