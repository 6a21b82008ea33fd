/*
 * Resolves a React promise with a block's result, or rejects it with any Throwable thrown.
 */
package ai.lorribex.pedometerkit.util

import com.facebook.react.bridge.Promise

internal inline fun <R : Any> Promise.runCatching(block: () -> R) {
  try {
    resolve(block())
  } catch (e: Throwable) {
    reject(e)
  }
}
