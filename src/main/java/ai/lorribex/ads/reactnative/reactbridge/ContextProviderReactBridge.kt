/*
 * Collects package, version, device and OS details into one map that React Native reads as this
 * module's constants. Package-manager lookups fill the version fields, DeviceHelper supplies the
 * device type and carrier, and the remaining values come from Build fields.
 */
package ai.lorribex.ads.reactnative.reactbridge

import ai.lorribex.ads.reactnative.device.DeviceHelper
import ai.lorribex.ads.reactnative.device.DeviceType

import android.os.Build

import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule

/**
 * 단말/앱 정보를 [getConstants]로 한 번에 반환하는 네이티브 구현 모듈.
 */
public class ContextProviderReactBridge(
    reactContext: ReactApplicationContext,
) : ReactContextBaseJavaModule(reactContext) {

    override fun getName(): String = NAME

    override fun getConstants(): Map<String, Any> {
        val context = reactApplicationContext
        val packageName = context.packageName!!

        val attributes = hashMapOf<String, Any>(
            "packageName" to packageName,
        )

        // If the package lookup throws anything, both version keys are still present as empty
        // strings.
        try {
            val packageInfo = context.packageManager.getPackageInfo(packageName, 0)
            val versionName: String = packageInfo.versionName ?: ""
            // From API 28 the long version code is read, which also carries the major version in
            // its upper 32 bits; older releases widen the int code.
            val versionCode: Long =
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    packageInfo.longVersionCode
                } else {
                    @Suppress("DEPRECATION")
                    packageInfo.versionCode.toLong()
                }

            attributes["versionName"] = versionName
            // Stored as text, so 42L becomes "42", the same type as the fallback value.
            attributes["versionCode"] = versionCode.toString()
        } catch (e: Throwable) {
            attributes["versionName"] = ""
            attributes["versionCode"] = ""
        }

        // Any DeviceType besides these three becomes "other".
        val deviceType = when (DeviceHelper.getDeviceType(context)) {
            DeviceType.MOBILE -> "mobile"
            DeviceType.TABLET -> "tablet"
            DeviceType.DESKTOP -> "desktop"
            else -> "other"
        }
        attributes["deviceType"] = deviceType
        attributes["deviceModel"] = Build.MODEL
        attributes["deviceVendor"] = Build.MANUFACTURER
        attributes["osName"] = "Android"
        attributes["osVersion"] = Build.VERSION.RELEASE
        attributes["carrier"] = DeviceHelper.getCarrier(context)

        return attributes
    }

    public companion object {
        public const val NAME: String = "WrtnAdsContextProvider"
    }
}
