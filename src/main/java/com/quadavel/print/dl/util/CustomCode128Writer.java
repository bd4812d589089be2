package com.quadavel.print.dl.util;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.oned.Code128Writer;
import com.google.zxing.oned.OneDimensionalCodeWriter;

import java.util.Collection;
import java.util.Collections;

/**
 * CODE_128 writer that keeps the modules of the last encoded content, read back through getCode()
 * to size the barcode by its module count. The modules come from zxing's Code128Writer; the
 * matrix is rendered without a quiet zone, so the bars fill the requested width and need no
 * cropping.
 */
public class CustomCode128Writer extends OneDimensionalCodeWriter {
    private boolean[] code = new boolean[0];

    /**
     * Encodes the content into modules (true = bar) and keeps them for getCode().
     */
    @Override
    public boolean[] encode(String contents) {
        code = new Code128Writer().encode(contents);
        return code;
    }

    /**
     * The modules of the last content encoded; empty before the first encode.
     */
    public boolean[] getCode() {
        return code;
    }

    @Override
    protected Collection<BarcodeFormat> getSupportedWriteFormats() {
        return Collections.singleton(BarcodeFormat.CODE_128);
    }

    /**
     * No quiet zone is added around the bars unless the hints ask for a margin.
     */
    @Override
    public int getDefaultMargin() {
        return 0;
    }
}
