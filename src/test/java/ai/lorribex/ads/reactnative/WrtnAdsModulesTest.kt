/*
 * Robolectric tests that call the ads package's native modules by name through JsBridge and read
 * plain values back. Arguments are written as space-separated, JSON-like tokens. The tests cover
 * the advertising-id and tracking-status answers when Play services is missing, and the device
 * constants on a phone and on a large-screen configuration. They also cover two key-value stores
 * kept per store name: one holds strings and numbers, the other holds string values.
 */
package ai.lorribex.ads.reactnative

import ai.lorribex.ads.reactnative.ads.TrackingAuthorizationStatus
import android.content.Context
import android.telephony.TelephonyManager
import com.lorribex.app.MainApplication
import com.lorribex.app.example.JsBridge
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
class WrtnAdsModulesTest {
    private val app = RuntimeEnvironment.getApplication() as MainApplication
    private val bridge = JsBridge(app)

    /**
     * Waits for the call's result. value then turns that result into plain Kotlin values through
     * JsBridge.plain.
     */
    private fun call(call: String, args: String = "") = bridge.call(call, args).await()

    private fun value(call: String, args: String = ""): Any? = JsBridge.plain(call(call, args).value)

    @Test
    fun advertisingIdFallsBackToAllZeroWithoutPlayServices() {
        val zero = "00000000-0000-0000-0000-000000000000"
        // Play services is absent in this runtime, so the advertising id comes back as the zero
        // id.
        assertEquals(zero, value("WrtnAdsAdvertisingIdClient.getAdvertisingId"))
        // The app-set library answers with an id of its own making when Play services is missing, or the code's zero id.
        assertTrue(Regex("[0-9a-f]{8}(-[0-9a-f]{4}){3}-[0-9a-f]{12}").matches(value("WrtnAdsAdvertisingIdClient.getVendorId") as String))
        val status = value("WrtnAdsAdvertisingIdClient.getTrackingAuthorizationStatus")
        // Requesting authorization returns the same status as reading it, and that status is
        // denied. So the request changes nothing in this setup.
        assertEquals(status, value("WrtnAdsAdvertisingIdClient.requestTrackingAuthorization"))
        assertEquals(TrackingAuthorizationStatus.denied.rawValue, status)
    }

    @Test
    fun contextConstantsOfAPhone() {
        val constants = value("WrtnAdsContextProvider.getConstants") as Map<*, *>
        assertEquals("com.lorribex.app", constants["packageName"])
        assertEquals("mobile", constants["deviceType"])
        assertEquals("Android", constants["osName"])
        // With no operator name set, the carrier entry is present but empty.
        assertEquals("", constants["carrier"])
        // The test checks only that these keys are present, because their values depend on the
        // runtime.
        assertTrue(constants.keys.containsAll(listOf("versionName", "versionCode", "deviceModel", "deviceVendor", "osVersion")))
    }

    /**
     * The sw720dp qualifier gives a smallest width of 720dp, which the module reports as a tablet.
     */
    @Test
    @Config(qualifiers = "sw720dp")
    fun contextConstantsOfATabletWithACarrier() {
        val telephony = app.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
        // The operator name set on the shadow is what the carrier constant reports.
        shadowOf(telephony).setNetworkOperatorName("Lorri Telecom")
        val constants = value("WrtnAdsContextProvider.getConstants") as Map<*, *>
        assertEquals("tablet", constants["deviceType"])
        assertEquals("Lorri Telecom", constants["carrier"])
    }

    @Test
    fun localStorageKeepsStringsAndNumbers() {
        // The tokens are the store name "s", then the key, then the value. The getters take a
        // default as the third token instead.
        call("WrtnAdsLocalStorage.putString", "\"s\" \"name\" \"lorri\"")
        call("WrtnAdsLocalStorage.putNumber", "\"s\" \"age\" 27.5")
        assertEquals("lorri", value("WrtnAdsLocalStorage.getString", "\"s\" \"name\" null"))
        assertEquals("none", value("WrtnAdsLocalStorage.getString", "\"s\" \"other\" \"none\""))
        assertEquals(27.5, value("WrtnAdsLocalStorage.getNumber", "\"s\" \"age\" 0"))
        // A missing key returns the given default, read back as the Double -1.0.
        assertEquals(-1.0, value("WrtnAdsLocalStorage.getNumber", "\"s\" \"other\" -1"))
        assertEquals(setOf("name", "age"), (value("WrtnAdsLocalStorage.getKeys", "\"s\"") as List<*>).toSet())
        assertEquals(mapOf("name" to "lorri", "age" to 27.5), value("WrtnAdsLocalStorage.getAll", "\"s\""))
        assertEquals(true, value("WrtnAdsLocalStorage.exists", "\"s\" \"name\""))
        call("WrtnAdsLocalStorage.remove", "\"s\" \"name\"")
        assertEquals(false, value("WrtnAdsLocalStorage.exists", "\"s\" \"name\""))
    }

    @Test
    fun localStorageGetAllLeavesOutOtherTypes() {
        // Writes a Boolean straight into the store's SharedPreferences file, whose name is the
        // package prefix plus the store name. This lets the test check how the store treats a type
        // it never writes.
        app.getSharedPreferences("ai.lorribex.ads.reactnative.s", Context.MODE_PRIVATE).edit().putBoolean("flag", true).commit()
        call("WrtnAdsLocalStorage.putString", "\"s\" \"name\" \"lorri\"")
        // getAll keeps only strings and numbers, while getKeys still lists every key.
        assertEquals(mapOf("name" to "lorri"), value("WrtnAdsLocalStorage.getAll", "\"s\""))
        assertEquals(setOf("name", "flag"), (value("WrtnAdsLocalStorage.getKeys", "\"s\"") as List<*>).toSet())
    }

    @Test
    fun performanceStorageKeepsOneValueAKeyPerName() {
        call("WrtnPerformanceStorage.put", "\"ad\" \"shown\" \"1\"")
        // The second put to the same name and key replaces the first, so get returns "2".
        call("WrtnPerformanceStorage.put", "\"ad\" \"shown\" \"2\"")
        call("WrtnPerformanceStorage.put", "\"ad\" \"clicked\" \"0\"")
        // The same key under another store name is kept separately, as the last assertion checks.
        call("WrtnPerformanceStorage.put", "\"other\" \"shown\" \"9\"")
        assertEquals("2", value("WrtnPerformanceStorage.get", "\"ad\" \"shown\" null"))
        assertEquals("d", value("WrtnPerformanceStorage.get", "\"ad\" \"missing\" \"d\""))
        assertEquals(true, value("WrtnPerformanceStorage.exists", "\"ad\" \"clicked\""))
        assertEquals(setOf("shown", "clicked"), (value("WrtnPerformanceStorage.getKeys", "\"ad\"") as List<*>).toSet())
        assertEquals(mapOf("shown" to "2", "clicked" to "0"), value("WrtnPerformanceStorage.getAll", "\"ad\""))
        call("WrtnPerformanceStorage.remove", "\"ad\" \"shown\"")
        assertEquals(false, value("WrtnPerformanceStorage.exists", "\"ad\" \"shown\""))
        assertEquals("9", value("WrtnPerformanceStorage.get", "\"other\" \"shown\" null"))
    }
}
