/*
 * Helpers for a React context: one emits named events to JavaScript through the device event
 * emitter, and one reports whether this process is in the foreground.
 */
package ai.lorribex.pedometerkit.util

import android.app.ActivityManager
import com.facebook.react.bridge.ReactContext
import com.facebook.react.modules.core.DeviceEventManagerModule

internal fun ReactContext.sendEvent(eventName: String, data: Any? = null) {
  getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter::class.java)
      .emit(eventName, data)
}

internal val ReactContext.isAppInBackground: Boolean
  get() {
    val appProcessInfo = ActivityManager.RunningAppProcessInfo()
    ActivityManager.getMyMemoryState(appProcessInfo)
    // Any importance other than foreground, such as visible or service, counts as background here.
    return appProcessInfo.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
  }
