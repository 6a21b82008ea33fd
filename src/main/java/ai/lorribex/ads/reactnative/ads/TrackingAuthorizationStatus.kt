/*
 * Tracking consent states, each carrying a fixed integer rawValue from 0 to 3.
 */
package ai.lorribex.ads.reactnative.ads

enum class TrackingAuthorizationStatus(val rawValue: Int) {
    notDetermined(0),
    restricted(1),
    denied(2),
    authorized(3)
}
