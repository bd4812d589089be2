/*
 * Checks barcode text against a per-format character pattern. The list overload first concatenates
 * its strings into one text. Formats without a pattern always fail.
 */
package com.quadavel.print.dl.util;

import com.google.zxing.BarcodeFormat;
import com.quadavel.universal.util.CollectionUtil;

import java.util.ArrayList;
import java.util.regex.Pattern;

public final class BarCodeTextUtil {
    /**
     * A null or empty list gives "", which the digit-only patterns accept.
     */
    public static String appendString(ArrayList<String> data) {
        if (CollectionUtil.isNullOrEmpty(data)) {
            return "";
        }
        StringBuilder builder = new StringBuilder();
        for (String s : data) {
            builder.append(s);
        }
        return builder.toString();
    }

    public static boolean checkText(BarcodeFormat format, ArrayList<String> data) {
        return checkText(format, appendString(data));
    }

    /**
     * matches() needs the whole text to fit the pattern. Because the CODE_128, ITF, UPC and EAN
     * patterns use *, empty text passes for them. CODE_39 and CODE_93 use +, so they need at least
     * one character.
     */
    public static boolean checkText(BarcodeFormat format, String text) {
        Pattern pattern = null;
        switch (format) {
            case CODE_128: {
                pattern = Pattern.compile("^[A-Za-z0-9 ^%&'*;=?$+#\\(\\)\\!:/@+\\.<>\\,\\|\\[\\]\\- _ \\{ \\} ~ \\\\ \\x22]*");
                break;
            }
            case ITF: {
                pattern = Pattern.compile("^[0-9]*");
                break;
            }
            case UPC_A:
            case UPC_E:
            case EAN_8:
            case EAN_13: {
                pattern = Pattern.compile("[0-9]*");
                break;
            }
            case CODE_39:
            case CODE_93: {
                pattern = Pattern.compile("^[0-9A-Z-%$.+/\\s*]+$");
                break;
            }
            // Any other format, such as QR, leaves pattern null and returns false.
            default:
                break;
        }
        if (pattern != null) {
            return pattern.matcher(text).matches();
        }
        return false;
    }
}
