/*
 * Defines int constants for style, scale and rotation options, each group paired with an empty
 * annotation that has source-only retention and is dropped at compile time.
 */
package com.quadavel.print.dl.funcPdf.anotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class PdfEnum {
    public static final int STYLE_GRAY_SCALE=1, STYLE_BINARY=2;
    @Retention(RetentionPolicy.SOURCE)
    public @interface Style{}

    public static final int SCALE_RATIO=1, SCALE_FILL=2;
    @Retention(RetentionPolicy.SOURCE)
    public @interface Scale{}

    /**
     * Each rotation value equals the number in its constant's name, while the style and scale
     * values start at 1.
     */
    public static final int ROTATE_0=0, ROTATE_90=90, ROTATE_180=180;
    @Retention(RetentionPolicy.SOURCE)
    public @interface Rotate{}
}
