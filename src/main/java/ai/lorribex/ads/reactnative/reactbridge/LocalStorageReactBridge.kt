/*
 * Exposes Android SharedPreferences to React Native as promise-returning methods, each taking a
 * name that selects a separate preferences file under a fixed namespace. Strings are stored as
 * they are, while numbers go through putDouble and getDouble as the 64-bit pattern of a double
 * kept in a long slot, and toWritableMap reverses that encoding for bulk reads. Every bridge
 * method wraps its work in try/catch, so any exception becomes a promise rejection instead of
 * escaping the bridge call.
 */
package ai.lorribex.ads.reactnative.reactbridge

import android.content.Context
import android.content.SharedPreferences
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.WritableArray
import com.facebook.react.bridge.WritableMap

@Suppress("unused")
class LocalStorageReactBridge(private val reactContext: ReactApplicationContext) : ReactContextBaseJavaModule(reactContext) {
    companion object {
        /**
         * JavaScript looks up this bridge by this module name, which getName returns.
         */
        const val NAME = "WrtnAdsLocalStorage"
        private const val NAMESPACE = "ai.lorribex.ads.reactnative"
    }

    @ReactMethod
    fun getAll(name: String, promise: Promise) {
        try {
            // Only long and string entries appear in the result, as toWritableMap drops every
            // other type.
            promise.resolve(getPreferences(name).toWritableMap())
        } catch (e: Throwable) {
            promise.reject(e)
        }
    }

    @ReactMethod
    fun getKeys(name: String, promise: Promise) {
        try {
            val array: WritableArray = Arguments.createArray()
            for (key in getPreferences(name).all.keys) {
                array.pushString(key)
            }
            promise.resolve(array)
        } catch (e: Throwable) {
            promise.reject(e)
        }
    }

    @ReactMethod
    fun getString(name: String, key: String, defaultValue: String?, promise: Promise) {
        try {
            // If the key holds a number, SharedPreferences throws ClassCastException and the
            // promise is rejected rather than resolved with the default.
            promise.resolve(getPreferences(name).getString(key, defaultValue))
        } catch (e: Throwable) {
            promise.reject(e)
        }
    }

    @ReactMethod
    fun putString(name: String, key: String, value: String, promise: Promise) {
        try {
            // apply updates the in-memory map at once and writes to disk in the background, so the
            // promise resolves before the write is persisted.
            getPreferences(name).edit().putString(key, value).apply()
            promise.resolve(null)
        } catch (e: Throwable) {
            promise.reject(e)
        }
    }

    @ReactMethod
    fun getNumber(name: String, key: String, defaultValue: Double, promise: Promise) {
        try {
            // NaN marks a missing key, so an absent key yields defaultValue, and a stored NaN also
            // comes back as defaultValue.
            val value = getPreferences(name).getDouble(key, Double.NaN)
            promise.resolve(if (value.isNaN()) defaultValue else value)
        } catch (e: Throwable) {
            promise.reject(e)
        }
    }

    @ReactMethod
    fun putNumber(name: String, key: String, value: Double, promise: Promise) {
        try {
            getPreferences(name).edit().putDouble(key, value).apply()
            promise.resolve(null)
        } catch (e: Throwable) {
            promise.reject(e)
        }
    }

    @ReactMethod
    fun remove(name: String, key: String, promise: Promise) {
        try {
            getPreferences(name).edit().remove(key).apply()
            promise.resolve(null)
        } catch (e: Throwable) {
            promise.reject(e)
        }
    }

    @ReactMethod
    fun exists(name: String, key: String, promise: Promise) {
        try {
            promise.resolve(getPreferences(name).contains(key))
        } catch (e: Throwable) {
            promise.reject(e)
        }
    }

    override fun getName(): String = NAME

    /**
     * Each JS-side name maps to its own preferences file under the namespace, so "settings"
     * becomes "ai.lorribex.ads.reactnative.settings".
     */
    private fun getPreferenceName(name: String): String = "$NAMESPACE.$name"

    private fun getPreferences(name: String): SharedPreferences =
        reactContext.getSharedPreferences(getPreferenceName(name), Context.MODE_PRIVATE)

    // Numbers are stored as the long bit pattern of the double.
    private fun SharedPreferences.getDouble(key: String, defaultValue: Double): Double =
        Double.fromBits(getLong(key, defaultValue.toBits()))

    private fun SharedPreferences.Editor.putDouble(key: String, value: Double): SharedPreferences.Editor =
        putLong(key, value.toRawBits())

    private fun SharedPreferences.toWritableMap(): WritableMap {
        val result = Arguments.createMap()
        for ((key, value) in all) {
            // Each long is read as a double's bit pattern written by putNumber, so a stored
            // 4607182418800017408 decodes to 1.0, while booleans, ints, floats and string sets are
            // skipped.
            if (value is Long) result.putDouble(key, Double.fromBits(value))
            else if (value is String) result.putString(key, value)
        }
        return result
    }
}
