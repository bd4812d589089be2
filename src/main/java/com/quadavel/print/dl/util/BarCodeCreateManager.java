/*
 * Normalizes barcode text to each format's data length and computes bar patterns, for EAN-8,
 * EAN-13, UPC-A and UPC-E through a matching BarCodeImpl. ITF has no BarCodeImpl: it is padded or
 * cut here and then gets the QRCodeUtil.getCheckCode result appended. All other formats pass
 * through unchanged, and calculate returns null for them. A single eagerly created instance is
 * shared through getInstance.
 */
package com.quadavel.print.dl.util;

import android.text.TextUtils;

import com.google.zxing.BarcodeFormat;

public class BarCodeCreateManager {
    private static BarCodeCreateManager manager = new BarCodeCreateManager();

    private BarCodeCreateManager() {
    }

    public static BarCodeCreateManager getInstance() {
        return manager;
    }
    
    /**
     * Feeds the impl's initBarCode output straight into its calculate, so both steps see the same
     * code.
     */
    public int[] calculate(BarcodeFormat format, String code) {
        BarCodeImpl impl = null;
        if (format == BarcodeFormat.EAN_8) {
            impl = new Ean8Barcode();
            
        } else if (format == BarcodeFormat.EAN_13) {
            impl = new Ean13Barcode();
            
        } else if (format == BarcodeFormat.UPC_A) {
            impl = new UpcABarcode();
            
        } else if (format == BarcodeFormat.UPC_E) {
            impl = new UpcEBarcode();
        }
        if (impl != null) {
            int[] barCodePatterns = impl.initBarCode(code);
            return impl.calculate(barCodePatterns);
        }
        return null;
    }
    
    /**
     * Calls value.length() without a null check, so a null value throws for every format that has
     * a branch.
     */
    public String fixBarCodeReg(BarcodeFormat format, String value) {
        BarCodeImpl impl = null;
        if (format == BarcodeFormat.EAN_8) {
            impl = new Ean8Barcode();
            // Example: "12345678" is cut to "1234567", while "42" is zero-padded to "0000042".
            // Non-numeric short text is left as it is.
            if (value.length() > 7) {
                value = value.substring(0, 7);
            } else {
                value = genericCode(value, 7);
            }
            
        } else if (format == BarcodeFormat.EAN_13) {
            impl = new Ean13Barcode();
            if (value.length() > 12) {
                value = value.substring(0, 12);
            } else {
                value = genericCode(value, 12);
            }
            
        } else if (format == BarcodeFormat.UPC_A) {
            impl = new UpcABarcode();
            if (value.length() > 11) {
                value = value.substring(0, 11);
            } else {
                value = genericCode(value, 11);
            }
            
        } else if (format == BarcodeFormat.UPC_E) {
            impl = new UpcEBarcode();
            // Example: "123" is padded to "0000123", and the first digit is then replaced with
            // "0", giving "0000123". "123456789" becomes "0234567". Empty or short non-numeric
            // text stays under 7 characters and returns early, skipping fixedCode.
            if (value.length() <= 7) {
                value = genericCode(value, 7);
            }
            if (value.length() >= 7) {
                value = value.substring(1, 7);
                value = "0" + value;
            }
            if (value.length() < 7) {
                return value;
            }
        } else if (format == BarcodeFormat.ITF) {
            if (value.length() > 13) {
                value = value.substring(0, 13);
            } else {
                value = genericCode(value, 13);
            }
            value += QRCodeUtil.getCheckCode(value, 3);
        }
        // Only the four impl formats reach fixedCode. ITF and any other format return the value
        // built above.
        if (impl != null) {
            value = impl.fixedCode(value);
        }
        return value;
    }

    /**
     * Example: "42" with length 7 gives "0000042". Leading zeros lost by parseLong are restored by
     * the padding. Every caller passes at most 13 characters, which stays within long range.
     */
    private String genericCode(String code, int length) {
        if (TextUtils.isEmpty(code)) {
            return "";
        }
        if (!isNumeric(code)) {
            return code;
        }
        long value = Long.parseLong(code);
        String format = "%0" + length + "d";
        return String.format(format, value);
    }

    /**
     * Scans from the last character. Empty or null text counts as non-numeric.
     */
    private static boolean isNumeric(String str) {
        if (TextUtils.isEmpty(str)) {
            return false;
        }
        int i = str.length();
        while (--i >= 0) {
            if (!Character.isDigit(str.charAt(i))) {
                return false;
            }
        }
        return true;
    }
}
