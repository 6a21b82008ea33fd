/*
 * Four authorization states, each paired with a fixed integer raw value.
 */
package ai.lorribex.pedometerkit.util

internal enum class AuthorizationStatus(val rawValue: Int) {
  notDeterminded(0),
  restricted(1),
  denied(2),
  authorized(3)
}
