package com.quadavel.print.dl.util;

/**
 * EAN-13: twelve body digits plus a check digit, drawn as 95 modules (start guard, six digits in
 * L or G code chosen by the first digit, centre guard, six digits in R code, end guard). The first
 * digit is not drawn as bars; it is printed left of the symbol. Module values: 0 space, 1 bar,
 * 2 guard bar drawn full height.
 */
public class Ean13Barcode implements BarCodeImpl {
    /** Body length, without the check digit. */
    private static final int BODY_LENGTH = 12;

    /** Odd parity (L) codes of the digits 0-9, seven modules each. */
    static final int[][] L_CODES = {
            {0, 0, 0, 1, 1, 0, 1}, {0, 0, 1, 1, 0, 0, 1}, {0, 0, 1, 0, 0, 1, 1}, {0, 1, 1, 1, 1, 0, 1},
            {0, 1, 0, 0, 0, 1, 1}, {0, 1, 1, 0, 0, 0, 1}, {0, 1, 0, 1, 1, 1, 1}, {0, 1, 1, 1, 0, 1, 1},
            {0, 1, 1, 0, 1, 1, 1}, {0, 0, 0, 1, 0, 1, 1}
    };
    /** Even parity (G) codes of the digits 0-9: the R codes read backwards. */
    static final int[][] G_CODES = {
            {0, 1, 0, 0, 1, 1, 1}, {0, 1, 1, 0, 0, 1, 1}, {0, 0, 1, 1, 0, 1, 1}, {0, 1, 0, 0, 0, 0, 1},
            {0, 0, 1, 1, 1, 0, 1}, {0, 1, 1, 1, 0, 0, 1}, {0, 0, 0, 0, 1, 0, 1}, {0, 0, 1, 0, 0, 0, 1},
            {0, 0, 0, 1, 0, 0, 1}, {0, 0, 1, 0, 1, 1, 1}
    };
    /** Right-hand (R) codes of the digits 0-9: the L codes with bars and spaces swapped. */
    static final int[][] R_CODES = {
            {1, 1, 1, 0, 0, 1, 0}, {1, 1, 0, 0, 1, 1, 0}, {1, 1, 0, 1, 1, 0, 0}, {1, 0, 0, 0, 0, 1, 0},
            {1, 0, 1, 1, 1, 0, 0}, {1, 0, 0, 1, 1, 1, 0}, {1, 0, 1, 0, 0, 0, 0}, {1, 0, 0, 0, 1, 0, 0},
            {1, 0, 0, 1, 0, 0, 0}, {1, 1, 1, 0, 1, 0, 0}
    };
    /**
     * Parity of digits 2-7 for each first digit: true is L (odd), false is G (even). For example a
     * first digit of 1 gives L L G L G G.
     */
    private static final boolean[][] FIRST_DIGIT_PARITY = {
            {true, true, true, true, true, true},
            {true, true, false, true, false, false},
            {true, true, false, false, true, false},
            {true, true, false, false, false, true},
            {true, false, true, true, false, false},
            {true, false, false, true, true, false},
            {true, false, false, false, true, true},
            {true, false, true, false, true, false},
            {true, false, true, false, false, true},
            {true, false, false, true, false, true}
    };

    /**
     * Returns the 13 digits: the first 12 characters of the code (a character that is not a digit,
     * or a missing one, counts as 0) followed by their check digit.
     */
    @Override
    public int[] initBarCode(String code) {
        int[] digits = new int[BODY_LENGTH + 1];
        readDigits(code, digits, BODY_LENGTH);
        digits[BODY_LENGTH] = checkDigit(digits, BODY_LENGTH);
        return digits;
    }

    /**
     * Turns the 13 digits from initBarCode into the 95 modules.
     */
    @Override
    public int[] calculate(int[] barCodePatterns) {
        int[] modules = new int[95];
        int pos = appendGuard(modules, 0, new int[]{1, 0, 1});
        boolean[] parity = FIRST_DIGIT_PARITY[barCodePatterns[0]];
        for (int i = 1; i <= 6; i++) {
            pos = appendCode(modules, pos, parity[i - 1] ? L_CODES[barCodePatterns[i]] : G_CODES[barCodePatterns[i]], 1);
        }
        pos = appendGuard(modules, pos, new int[]{0, 1, 0, 1, 0});
        for (int i = 7; i <= 12; i++) {
            pos = appendCode(modules, pos, R_CODES[barCodePatterns[i]], 1);
        }
        appendGuard(modules, pos, new int[]{1, 0, 1});
        return modules;
    }

    /**
     * Appends the check digit to a numeric 12-digit body, e.g. "690123456789" becomes
     * "6901234567892". Any other input comes back unchanged.
     */
    @Override
    public String fixedCode(String code) {
        return appendCheckDigit(code, BODY_LENGTH);
    }

    /**
     * Fills digits[0..length) from the first characters of code; characters that are not digits,
     * and positions past the end of code, give 0.
     */
    static void readDigits(String code, int[] digits, int length) {
        for (int i = 0; i < length; i++) {
            int value = code != null && i < code.length() ? Character.digit(code.charAt(i), 10) : 0;
            digits[i] = value < 0 ? 0 : value;
        }
    }

    /**
     * The EAN/UPC check digit of digits[0..length): counting from the rightmost body digit, the
     * digits are weighted 3, 1, 3, 1 ..., and the check digit brings the sum up to a multiple of 10.
     */
    static int checkDigit(int[] digits, int length) {
        int sum = 0;
        for (int i = length - 1, weight = 3; i >= 0; i--, weight = 4 - weight) {
            sum += digits[i] * weight;
        }
        return (10 - sum % 10) % 10;
    }

    /**
     * Returns code followed by its check digit when code is exactly bodyLength decimal digits;
     * otherwise returns code as it is.
     */
    static String appendCheckDigit(String code, int bodyLength) {
        if (code == null || code.length() != bodyLength) {
            return code;
        }
        for (int i = 0; i < bodyLength; i++) {
            if (code.charAt(i) < '0' || code.charAt(i) > '9') {
                return code;
            }
        }
        int[] digits = new int[bodyLength];
        readDigits(code, digits, bodyLength);
        return code + checkDigit(digits, bodyLength);
    }

    /**
     * Copies a digit code into modules at pos, writing each bar as barValue (1 for a short bar, 2
     * for a full-height one). Returns the next free position.
     */
    static int appendCode(int[] modules, int pos, int[] code, int barValue) {
        for (int module : code) {
            modules[pos++] = module == 1 ? barValue : 0;
        }
        return pos;
    }

    /**
     * Copies a guard pattern into modules at pos with its bars full height. Returns the next free
     * position.
     */
    static int appendGuard(int[] modules, int pos, int[] guard) {
        return appendCode(modules, pos, guard, 2);
    }
}
