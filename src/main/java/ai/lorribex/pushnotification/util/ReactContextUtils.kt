/*
 * Reports whether this process has foreground importance, using the memory state ActivityManager
 * reports for it.
 */
package ai.lorribex.pushnotification.util

import android.app.ActivityManager

fun isAppInForeground(): Boolean {
  return ActivityManager
    .RunningAppProcessInfo()
    .also { processInfo ->
      ActivityManager.getMyMemoryState(processInfo)
    }
    .importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
}
