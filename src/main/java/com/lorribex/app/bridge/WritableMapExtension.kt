/*
 * Builds a React Native WritableMap from key-value pairs, putting each value with the typed setter
 * that matches its runtime type.
 */
package com.lorribex.app.bridge

import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.WritableMap

fun writableMapOf(vararg pairs: Pair<String, Any>): WritableMap {
    val map = Arguments.createMap()
    // Any other type, such as Long or Float, is stored as null.
    pairs.forEach { (key, value) ->
        when (value) {
            is String -> map.putString(key, value)
            is Int -> map.putInt(key, value)
            is Double -> map.putDouble(key, value)
            is Boolean -> map.putBoolean(key, value)
            is WritableMap -> map.putMap(key, value)
            else -> map.putNull(key)
        }
    }
    return map
}
