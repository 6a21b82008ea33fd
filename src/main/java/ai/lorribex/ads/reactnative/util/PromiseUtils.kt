/*
 * Runs a block given the promise's resolver; anything thrown rejects the promise instead.
 */
package ai.lorribex.ads.reactnative.util

import com.facebook.react.bridge.Promise

inline fun <R> Promise.runCatching(block: (resolve: (result: Any?) -> Unit) -> R) {
  try {
    block(::resolve)
  } catch (e: Throwable) {
    reject(e)
  }
}
