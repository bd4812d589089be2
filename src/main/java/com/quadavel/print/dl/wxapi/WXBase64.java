package com.quadavel.print.dl.wxapi;

import android.util.Base64;

/**
 * Base64 for the WeChat pay signature: the PKCS#8 key is read from Base64 text (line breaks
 * allowed), and the signature is written as one line.
 */
public class WXBase64 {

    public static byte[] decode(String text) {
        return Base64.decode(text, Base64.DEFAULT);
    }

    public static String encode(byte[] data) {
        // NO_WRAP keeps the signature on one line, where DEFAULT would insert line breaks.
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }
}
