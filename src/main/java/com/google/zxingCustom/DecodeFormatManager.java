/*
 * Fixed sets of BarcodeFormat values, grouped by kind, for callers to pass as the formats a
 * decoder should look for; the class holds only these constants and cannot be instantiated.
 */
package com.google.zxingCustom;

import com.google.zxing.BarcodeFormat;

import java.util.Collections;
import java.util.EnumSet;
import java.util.Set;

/**
 * Groups of barcode formats that the scanner can be told to look for.
 */
public final class DecodeFormatManager {

    /**
     * Retail product codes.
     */
    public static final Set<BarcodeFormat> PRODUCT_FORMATS = Collections.unmodifiableSet(EnumSet.of(
            BarcodeFormat.UPC_A,
            BarcodeFormat.UPC_E,
            BarcodeFormat.EAN_13,
            BarcodeFormat.EAN_8,
            BarcodeFormat.RSS_14,
            BarcodeFormat.RSS_EXPANDED));

    /**
     * One-dimensional codes used in logistics and industry.
     */
    public static final Set<BarcodeFormat> INDUSTRIAL_FORMATS = Collections.unmodifiableSet(EnumSet.of(
            BarcodeFormat.CODE_39,
            BarcodeFormat.CODE_93,
            BarcodeFormat.CODE_128,
            BarcodeFormat.ITF,
            BarcodeFormat.CODABAR));

    /**
     * Each two-dimensional format has its own one-element set, so callers can combine just the
     * ones they need; since every set is wrapped as unmodifiable, add or remove throws
     * UnsupportedOperationException.
     */
    public static final Set<BarcodeFormat> QR_CODE_FORMATS = Collections.unmodifiableSet(EnumSet.of(BarcodeFormat.QR_CODE));

    public static final Set<BarcodeFormat> DATA_MATRIX_FORMATS = Collections.unmodifiableSet(EnumSet.of(BarcodeFormat.DATA_MATRIX));

    public static final Set<BarcodeFormat> AZTEC_FORMATS = Collections.unmodifiableSet(EnumSet.of(BarcodeFormat.AZTEC));

    public static final Set<BarcodeFormat> PDF417_FORMATS = Collections.unmodifiableSet(EnumSet.of(BarcodeFormat.PDF_417));

    private DecodeFormatManager() {
    }
}
