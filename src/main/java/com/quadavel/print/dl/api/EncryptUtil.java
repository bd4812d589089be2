/*
 * Computes an MD5 digest and renders it as lowercase hex; the private constructor keeps the class
 * static-only.
 */
package com.quadavel.print.dl.api;

import com.quadavel.universal.util.L;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Digest helpers.
 */
public class EncryptUtil {

    private EncryptUtil() {
    }

    /**
     * MD5 of the bytes as 32 lowercase hex digits.
     */
    public static String getMD5MessageDigest(byte[] data) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(data);
            StringBuilder hex = new StringBuilder(digest.length * 2);
            for (byte b : digest) {
                // Masking gives an int 0–255, so byte -1 prints as "ff"; two digits per byte make
                // 32 for 16 bytes.
                hex.append(String.format("%02x", b & 0xFF));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            L.wtf(e);
            return null;
        }
    }
}
