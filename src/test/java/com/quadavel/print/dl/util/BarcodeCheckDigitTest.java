package com.quadavel.print.dl.util;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.oned.EAN13Writer;
import com.google.zxing.oned.EAN8Writer;
import com.google.zxing.oned.UPCEWriter;
import com.quadavel.print.dl.AppTestBase;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

/**
 * The check digits and bar modules of the fixed-length formats, as the barcode view asks the
 * manager for them (fixBarCodeReg for the content, calculate for the bars).
 */
public class BarcodeCheckDigitTest extends AppTestBase {

    private final BarCodeCreateManager manager = BarCodeCreateManager.getInstance();

    @Test
    public void checkDigitsAndModules() {
        // Digits weigh 3, 1, 3, ... from the left: 27+6+9+8+15+0+21 = 86, and 10 - 6 gives the
        // check digit 4.
        assertEquals("96385074", manager.fixBarCodeReg(BarcodeFormat.EAN_8, "9638507"));
        assertEquals("6901234567892", manager.fixBarCodeReg(BarcodeFormat.EAN_13, "690123456789"));
        // 0,6,0,2,1,5 weigh 3 and 3,0,0,9,4 weigh 1: 24*... sum 18+6+3+15 + 3+9+4 = 58, so the
        // check digit is 2.
        assertEquals("036000291452", manager.fixBarCodeReg(BarcodeFormat.UPC_A, "03600029145"));
        // UPC-E takes the check digit of its UPC-A form: 0425261 ends in 1 and expands to
        // 04210000526, whose weighted sum 3*13 + 7 = 46 gives 4.
        assertEquals("04252614", manager.fixBarCodeReg(BarcodeFormat.UPC_E, "0425261"));
        // UPC-E codes ending 0-2, 3, 4 and 5-9 expand differently before the UPC-A check digit
        assertEquals("01234505", manager.fixBarCodeReg(BarcodeFormat.UPC_E, "0123450"));
        assertEquals("01234531", manager.fixBarCodeReg(BarcodeFormat.UPC_E, "0123453"));
        assertEquals("01234543", manager.fixBarCodeReg(BarcodeFormat.UPC_E, "0123454"));
        assertEquals("01234558", manager.fixBarCodeReg(BarcodeFormat.UPC_E, "0123455"));

        // Wrong lengths: longer content is cut, shorter numeric content is padded with zeros,
        // content that is no number stays as it is.
        assertEquals("96385074", manager.fixBarCodeReg(BarcodeFormat.EAN_8, "963850749"));
        // The zeros go in front: 000000000123 weighs 1*3 + 2 + 3*3 = 14, so the check digit is 6.
        assertEquals("0000000001236", manager.fixBarCodeReg(BarcodeFormat.EAN_13, "123"));
        assertEquals("abc", manager.fixBarCodeReg(BarcodeFormat.UPC_A, "abc"));

        // The bars are those of the standard: 67, 95, 95 and 51 modules (guards drawn longer).
        assertBars(new EAN8Writer().encode("96385074"), manager.calculate(BarcodeFormat.EAN_8, "9638507"));
        assertBars(new EAN13Writer().encode("6901234567892"), manager.calculate(BarcodeFormat.EAN_13, "690123456789"));
        // UPC-A bars are the EAN-13 bars of the same digits behind a leading 0.
        assertBars(new EAN13Writer().encode("0036000291452"), manager.calculate(BarcodeFormat.UPC_A, "03600029145"));
        assertBars(new UPCEWriter().encode("04252614"), manager.calculate(BarcodeFormat.UPC_E, "0425261"));
    }

    /**
     * Any nonzero module counts as a bar, so guards drawn longer still match the writer's plain
     * true.
     */
    private static void assertBars(boolean[] expected, int[] modules) {
        assertEquals(expected.length, modules.length);
        StringBuilder want = new StringBuilder(), got = new StringBuilder();
        for (int i = 0; i < expected.length; i++) {
            want.append(expected[i] ? '1' : '0');
            got.append(modules[i] != 0 ? '1' : '0');
        }
        assertEquals(want.toString(), got.toString());
    }
}
