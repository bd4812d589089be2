/*
 * Contract whose initBarCode output BarCodeCreateManager feeds into calculate.
 */
package com.quadavel.print.dl.util;

public interface BarCodeImpl {
    int[] initBarCode(String code);

    int[] calculate(int[] barCodePatterns);

    String fixedCode(String code);
}
