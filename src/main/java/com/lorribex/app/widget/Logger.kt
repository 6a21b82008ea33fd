package com.lorribex.app.widget

import android.util.Log

/**
 * Debug log lines of the widget bridge and actions.
 */
object Logger {
    private const val TAG = "LorribexWidget"

    /**
     * Every line shares one tag, so the widget's output can be filtered together.
     */
    fun debug(message: String) {
        Log.d(TAG, message)
    }
}
