/*
 * Screen size comes from the system's display metrics, while dpToPx uses the given context's; the
 * scales divide the pixel size by the design's, e.g. 1080 px wide gives 1.5.
 */
package com.igaworks.adpopcorn;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.util.TypedValue;

/** Screen sizes in pixels, dp to pixels, and scales against the 720 x 1280 px design. */
public class DisplayUtil {
    private static DisplayMetrics metrics() {
        return Resources.getSystem().getDisplayMetrics();
    }

    public static int dpToPx(Context context, int dp) {
        // The cast drops the fraction: 3 dp at density 1.5 is 4.5 and gives 4.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    public static int getScreenWidth() {
        return metrics().widthPixels;
    }

    public static int getScreenHeight() {
        return metrics().heightPixels;
    }

    public static float getWidthScale() {
        return getScreenWidth() / 720f;
    }

    public static float getHeightScale() {
        return getScreenHeight() / 1280f;
    }
}
