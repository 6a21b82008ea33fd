/*
 * Stand-in for SafeDK's ad instrumentation (not served): its debug log only.
 */
package com.safedk.android.utils;

import android.util.Log;

public class Logger {
    public static void d(String message) {
        Log.d("SafeDK", message);
    }
}
