/*
 * Extension helpers copy a Kotlin string map or string collection, entry by entry, into React
 * Native bridge maps and arrays.
 */
package ai.lorribex.ads.reactnative.util

import com.facebook.react.bridge.WritableArray
import com.facebook.react.bridge.WritableMap

fun WritableMap.from(map: Map<String, String?>) {
  for ((key, value) in map) {
    putString(key, value)
  }
}

fun WritableArray.from(collection: Collection<String>) {
  for (value in collection) {
    pushString(value)
  }
}
