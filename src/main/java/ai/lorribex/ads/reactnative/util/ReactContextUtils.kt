/*
 * Extensions on a React context emit device events to JavaScript and report whether this process
 * is outside the foreground.
 */
package ai.lorribex.ads.reactnative.util

import android.app.ActivityManager
import com.facebook.react.bridge.ReactContext
import com.facebook.react.modules.core.DeviceEventManagerModule

/**
 * Send an event to the React Native layer.
 */
fun ReactContext.sendEvent(eventName: String, data: Any? = null) {
  getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter::class.java).emit(eventName, data)
}

fun ReactContext.isAppInBackground(): Boolean {
  val info = ActivityManager.RunningAppProcessInfo()
  ActivityManager.getMyMemoryState(info)
  // Any importance other than foreground, such as visible or service, counts as background here.
  return info.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
}
