package com.quadavel.universal.util;

/**
 * String checks.
 */
public class StringUtil {

    private StringUtil() {
    }

    /**
     * True when the string is non-empty and made of decimal digits only.
     */
    public static boolean isNumeric(String str) {
        if (str == null || str.isEmpty()) {
            return false;
        }
        for (int i = 0; i < str.length(); i++) {
            // A true result does not mean the value fits in an int or long.
            if (!Character.isDigit(str.charAt(i))) {
                return false;
            }
        }
        return true;
    }
}
