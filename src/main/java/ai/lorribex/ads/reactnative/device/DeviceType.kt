/*
 * Plain set of device categories, including an UNKNOWN entry; no values attached.
 */
package ai.lorribex.ads.reactnative.device

enum class DeviceType {
    MOBILE,
    TABLET,
    DESKTOP,
    TV,
    CAR,
    APPLIANCE,
    WATCH,
    VR,
    UNKNOWN
}
