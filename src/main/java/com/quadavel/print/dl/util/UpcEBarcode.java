package com.quadavel.print.dl.util;

/**
 * UPC-E: a number system digit (0 or 1), six digits and a check digit, drawn as 51 modules (start
 * guard, the six digits in L or G code, end guard). The number system and the check digit are not
 * drawn as bars: they choose the parity of the six digits. The check digit is the UPC-A check digit
 * of the code expanded to UPC-A. Module values: 0 space, 1 bar, 2 guard bar drawn full height.
 */
public class UpcEBarcode implements BarCodeImpl {
    /** Body length: number system plus six digits, without the check digit. */
    private static final int BODY_LENGTH = 7;

    /**
     * Parity of the six digits for number system 0, by check digit: true is L (odd), false is G
     * (even). Number system 1 uses the opposite parity.
     */
    private static final boolean[][] CHECK_DIGIT_PARITY = {
            {false, false, false, true, true, true},
            {false, false, true, false, true, true},
            {false, false, true, true, false, true},
            {false, false, true, true, true, false},
            {false, true, false, false, true, true},
            {false, true, true, false, false, true},
            {false, true, true, true, false, false},
            {false, true, false, true, false, true},
            {false, true, false, true, true, false},
            {false, true, true, false, true, false}
    };

    /**
     * Returns the 8 digits: the first 7 characters of the code (a character that is not a digit,
     * or a missing one, counts as 0) followed by the check digit from getCheckCode.
     */
    @Override
    public int[] initBarCode(String code) {
        int[] digits = new int[BODY_LENGTH + 1];
        Ean13Barcode.readDigits(code, digits, BODY_LENGTH);
        // This is the check digit of the UPC-A expansion, not one computed over these seven digits
        // directly.
        digits[BODY_LENGTH] = getCheckCode(digits);
        return digits;
    }

    /**
     * Turns the 8 digits from initBarCode into the 51 modules.
     */
    @Override
    public int[] calculate(int[] barCodePatterns) {
        // 51 = 3 (start guard) + 6 × 7 + 6 (end guard). UPC-E has no centre guard.
        int[] modules = new int[51];
        int pos = Ean13Barcode.appendGuard(modules, 0, new int[]{1, 0, 1});
        // The row is picked by the check digit, which is always 0 to 9 because it comes from
        // initBarCode.
        boolean[] parity = CHECK_DIGIT_PARITY[barCodePatterns[BODY_LENGTH]];
        // Any number system other than 1, such as a stray 2 to 9, is treated as 0.
        boolean numberSystemOne = barCodePatterns[0] == 1;
        for (int i = 1; i <= 6; i++) {
            // != acts as XOR: number system 0 keeps the parity from the table and number system 1
            // inverts it.
            boolean odd = parity[i - 1] != numberSystemOne;
            pos = Ean13Barcode.appendCode(modules, pos,
                    odd ? Ean13Barcode.L_CODES[barCodePatterns[i]] : Ean13Barcode.G_CODES[barCodePatterns[i]], 1);
        }
        // The end guard is six modules long, 010101, unlike the three-module start guard.
        Ean13Barcode.appendGuard(modules, pos, new int[]{0, 1, 0, 1, 0, 1});
        return modules;
    }

    /**
     * Appends the check digit to a numeric 7-digit body (number system and six digits), e.g.
     * "0425261" becomes "04252614". Any other input comes back unchanged.
     */
    @Override
    public String fixedCode(String code) {
        // Only an exact 7-digit body gets a check digit, so a code that already has 8 digits comes
        // back as it is.
        if (code == null || code.length() != BODY_LENGTH) {
            return code;
        }
        for (int i = 0; i < BODY_LENGTH; i++) {
            if (code.charAt(i) < '0' || code.charAt(i) > '9') {
                return code;
            }
        }
        // Seven slots are enough because getCheckCode reads only indexes 0 to 6.
        int[] digits = new int[BODY_LENGTH];
        Ean13Barcode.readDigits(code, digits, BODY_LENGTH);
        return code + getCheckCode(digits);
    }

    /**
     * The check digit of a UPC-E code from its first seven digits (number system and six digits):
     * the code is expanded to its 11-digit UPC-A form, whose check digit is returned. The expansion
     * depends on the last of the six digits d1..d6:
     * 0-2: d1 d2 d6 0000 d3 d4 d5; 3: d1 d2 d3 00000 d4 d5; 4: d1 d2 d3 d4 00000 d5;
     * 5-9: d1 d2 d3 d4 d5 0000 d6; each after the number system digit.
     */
    public static int getCheckCode(int[] barCode) {
        // Positions that no branch sets keep Java's default 0, which supplies the zero runs of the
        // expansion.
        int[] upcA = new int[11];
        int[] d = barCode;
        upcA[0] = d[0];
        // d[6] is d6, the last of the six digits, since index 0 holds the number system.
        int last = d[6];
        // For "0425261", last = 1 gives 0 4 2 1 0000 5 2 6, whose check digit is 4.
        if (last <= 2) {
            upcA[1] = d[1];
            upcA[2] = d[2];
            upcA[3] = last;
            upcA[8] = d[3];
            upcA[9] = d[4];
            upcA[10] = d[5];
        } else if (last == 3) {
            upcA[1] = d[1];
            upcA[2] = d[2];
            upcA[3] = d[3];
            upcA[9] = d[4];
            upcA[10] = d[5];
        } else if (last == 4) {
            upcA[1] = d[1];
            upcA[2] = d[2];
            upcA[3] = d[3];
            upcA[4] = d[4];
            upcA[10] = d[5];
        } else {
            upcA[1] = d[1];
            upcA[2] = d[2];
            upcA[3] = d[3];
            upcA[4] = d[4];
            upcA[5] = d[5];
            upcA[10] = last;
        }
        // The check digit is taken over the 11 expanded digits, exactly as for a UPC-A body.
        return Ean13Barcode.checkDigit(upcA, 11);
    }
}
