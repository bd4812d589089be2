package com.quadavel.print.dl.util;

/**
 * EAN-8: seven body digits plus a check digit, drawn as 67 modules (start guard, four digits in L
 * code, centre guard, four digits in R code, end guard). Module values: 0 space, 1 bar, 2 guard bar
 * drawn full height.
 */
public class Ean8Barcode implements BarCodeImpl {
    /** Body length, without the check digit. */
    private static final int BODY_LENGTH = 7;

    /**
     * Returns the 8 digits: the first 7 characters of the code (a character that is not a digit,
     * or a missing one, counts as 0) followed by their check digit.
     */
    @Override
    public int[] initBarCode(String code) {
        // One slot longer than the body, so the check digit goes in the last slot, index 7.
        int[] digits = new int[BODY_LENGTH + 1];
        Ean13Barcode.readDigits(code, digits, BODY_LENGTH);
        // The check digit always comes from the seven body digits, so an eighth character in the
        // code is ignored.
        digits[BODY_LENGTH] = Ean13Barcode.checkDigit(digits, BODY_LENGTH);
        return digits;
    }

    /**
     * Turns the 8 digits from initBarCode into the 67 modules.
     */
    @Override
    public int[] calculate(int[] barCodePatterns) {
        // 67 = 3 (start guard) + 4 × 7 + 5 (centre guard) + 4 × 7 + 3 (end guard).
        int[] modules = new int[67];
        int pos = Ean13Barcode.appendGuard(modules, 0, new int[]{1, 0, 1});
        for (int i = 0; i < 4; i++) {
            // Each digit indexes the code table, so the values must be 0 to 9, as initBarCode
            // gives them.
            pos = Ean13Barcode.appendCode(modules, pos, Ean13Barcode.L_CODES[barCodePatterns[i]], 1);
        }
        pos = Ean13Barcode.appendGuard(modules, pos, new int[]{0, 1, 0, 1, 0});
        for (int i = 4; i < 8; i++) {
            pos = Ean13Barcode.appendCode(modules, pos, Ean13Barcode.R_CODES[barCodePatterns[i]], 1);
        }
        // The returned position is not needed because the end guard fills the last three modules.
        Ean13Barcode.appendGuard(modules, pos, new int[]{1, 0, 1});
        return modules;
    }

    /**
     * Appends the check digit to a numeric 7-digit body, e.g. "9638507" becomes "96385074". Any
     * other input comes back unchanged.
     */
    @Override
    public String fixedCode(String code) {
        return Ean13Barcode.appendCheckDigit(code, BODY_LENGTH);
    }
}
