package com.quadavel.print.dl.util;

/**
 * UPC-A: eleven body digits plus a check digit, drawn as 95 modules (start guard, six digits in L
 * code, centre guard, six digits in R code, end guard). The bars of the first and the last digit
 * are drawn full height like the guards, since those two digits are printed outside the symbol.
 * Module values: 0 space, 1 bar, 2 full-height bar.
 */
public class UpcABarcode implements BarCodeImpl {
    /** Body length, without the check digit. */
    private static final int BODY_LENGTH = 11;

    /**
     * Returns the 12 digits: the first 11 characters of the code (a character that is not a
     * digit, or a missing one, counts as 0) followed by their check digit.
     */
    @Override
    public int[] initBarCode(String code) {
        int[] digits = new int[BODY_LENGTH + 1];
        Ean13Barcode.readDigits(code, digits, BODY_LENGTH);
        // The check digit always comes from the eleven body digits, so a twelfth character in the
        // code is ignored.
        digits[BODY_LENGTH] = Ean13Barcode.checkDigit(digits, BODY_LENGTH);
        return digits;
    }

    /**
     * Turns the 12 digits from initBarCode into the 95 modules.
     */
    @Override
    public int[] calculate(int[] barCodePatterns) {
        // 95 = 3 (start guard) + 6 × 7 + 5 (centre guard) + 6 × 7 + 3 (end guard).
        int[] modules = new int[95];
        int pos = Ean13Barcode.appendGuard(modules, 0, new int[]{1, 0, 1});
        for (int i = 0; i < 6; i++) {
            // Only the number system digit, at index 0, gets value 2, so its bars run down like
            // the guards.
            pos = Ean13Barcode.appendCode(modules, pos, Ean13Barcode.L_CODES[barCodePatterns[i]], i == 0 ? 2 : 1);
        }
        pos = Ean13Barcode.appendGuard(modules, pos, new int[]{0, 1, 0, 1, 0});
        for (int i = 6; i < 12; i++) {
            // Only the check digit, at index 11, gets full-height bars; digits 6 to 10 stay
            // normal.
            pos = Ean13Barcode.appendCode(modules, pos, Ean13Barcode.R_CODES[barCodePatterns[i]], i == 11 ? 2 : 1);
        }
        Ean13Barcode.appendGuard(modules, pos, new int[]{1, 0, 1});
        return modules;
    }

    /**
     * Appends the check digit to a numeric 11-digit body, e.g. "03600029145" becomes
     * "036000291452". Any other input comes back unchanged.
     */
    @Override
    public String fixedCode(String code) {
        return Ean13Barcode.appendCheckDigit(code, BODY_LENGTH);
    }
}
