package com.quadavel.print.dl.util;

import android.content.res.Resources;

/**
 * Size conversion that needs no Context: it uses the display density of the system resources.
 */
public class SizeUtils {

    private SizeUtils() {
    }

    /**
     * dp to whole pixels, rounded: 15dp at density 3 gives 45.
     */
    public static int dp2px(float dpValue) {
        float density = Resources.getSystem().getDisplayMetrics().density;
        // Adding 0.5 before the cast rounds to nearest, but only for positive values, since the
        // cast truncates toward zero.
        return (int) (dpValue * density + 0.5f);
    }
}
