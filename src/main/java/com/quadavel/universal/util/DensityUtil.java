package com.quadavel.universal.util;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * Unit conversions between dp, sp, pt and pixels, and the screen size.
 */
public class DensityUtil {

    private DensityUtil() {
    }

    /**
     * Converts dp to whole pixels (rounded).
     */
    public static int dp2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the cast rounds to nearest: 3 dp at density 2.625 is 7.875, giving 8.
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * Converts sp to whole pixels (rounded), following the user's font scale.
     */
    public static int sp2px(Context context, float spValue) {
        final float fontScale = context.getResources().getDisplayMetrics().scaledDensity;
        // scaledDensity includes the user's font size setting, so the result follows it.
        return (int) (spValue * fontScale + 0.5f);
    }

    /**
     * Converts pixels to points (1 pt = 1/72 inch) using the screen's horizontal dpi; the inverse
     * of TypedValue.applyDimension(COMPLEX_UNIT_PT, ...).
     */
    public static float px2pt(Context context, float pxValue) {
        final float xdpi = context.getResources().getDisplayMetrics().xdpi;
        // E.g. 160 px at an xdpi of 320 is half an inch, i.e. 36 pt.
        return pxValue * 72f / xdpi;
    }

    /**
     * Width of the screen in pixels.
     */
    public static int getScreenWidth(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // Follows the current orientation, so width and height swap on rotation.
        return dm.widthPixels;
    }

    /**
     * Height of the screen in pixels.
     */
    public static int getScreenHeight(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return dm.heightPixels;
    }
}
