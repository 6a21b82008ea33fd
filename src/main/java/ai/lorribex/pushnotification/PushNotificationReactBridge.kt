/*
 * Exposes stored notification analytics to JavaScript as a native module named "PushNotification".
 * getLoggedEvents asks the shared Analytics instance for its events, and the callback runs on
 * Analytics' background thread, which turns each event into a map and resolves the promise with
 * the array. With consume set to true, the returned events are also deleted from storage.
 */
package ai.lorribex.pushnotification

import ai.lorribex.pushnotification.analytics.Analytics
import ai.lorribex.pushnotification.util.toWritableMap
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.module.annotations.ReactModule

@ReactModule(name = PushNotificationReactBridge.NAME)
class PushNotificationReactBridge(private val reactContext: ReactApplicationContext) :
  ReactContextBaseJavaModule(reactContext) {

  override fun getName(): String {
    return NAME
  }

  @ReactMethod
  fun getLoggedEvents(consume: Boolean, promise: Promise) {
    Analytics.getInstance(reactContext).getLoggedEvents(consume) { result ->
      val array = Arguments.createArray()
      result.forEach { data -> array.pushMap(data.toWritableMap()) }
      promise.resolve(array)
    }
  }

  companion object {
    const val NAME = "PushNotification"
  }
}
