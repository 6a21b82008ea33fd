/*
 * Stand-in for SafeDK's ad instrumentation (not served): its ad-click detection does nothing here.
 */
package com.safedk.android.analytics.brandsafety;

import android.content.Intent;

public class BrandSafetyUtils {
    public static void detectAdClick(Intent intent, String sdkPackage) {
    }
}
