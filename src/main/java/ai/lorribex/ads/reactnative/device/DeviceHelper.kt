package ai.lorribex.ads.reactnative.device

import android.app.UiModeManager
import android.content.Context
import android.content.res.Configuration
import android.telephony.TelephonyManager

/**
 * Reads the device's kind from the system's UI mode and screen, and the carrier from telephony.
 */
object DeviceHelper {
    /**
     * This is the smallest width, so rotating the device does not change the answer.
     */
    private const val TABLET_SMALLEST_WIDTH_DP = 600

    /**
     * The UI mode wins over screen size, so a TV is never TABLET. With no UiModeManager, or a
     * normal mode, 600 dp gives TABLET and 599 dp gives MOBILE.
     */
    fun getDeviceType(context: Context): DeviceType {
        val uiModeManager = context.getSystemService(Context.UI_MODE_SERVICE) as? UiModeManager
        return when (uiModeManager?.currentModeType) {
            Configuration.UI_MODE_TYPE_TELEVISION -> DeviceType.TV
            Configuration.UI_MODE_TYPE_CAR -> DeviceType.CAR
            Configuration.UI_MODE_TYPE_WATCH -> DeviceType.WATCH
            Configuration.UI_MODE_TYPE_DESK -> DeviceType.DESKTOP
            Configuration.UI_MODE_TYPE_VR_HEADSET -> DeviceType.VR
            Configuration.UI_MODE_TYPE_APPLIANCE -> DeviceType.APPLIANCE
            else -> if (context.resources.configuration.smallestScreenWidthDp >= TABLET_SMALLEST_WIDTH_DP) {
                DeviceType.TABLET
            } else {
                DeviceType.MOBILE
            }
        }
    }

    /**
     * The network operator's name, or "" when there is no telephony or no operator.
     */
    fun getCarrier(context: Context): String {
        val telephonyManager = context.getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager
        return telephonyManager?.networkOperatorName ?: ""
    }
}
