/*
 * Three print-content choices numbered from 0, paired with a source-retained IntDef so lint flags
 * any other int passed where Mode is annotated.
 */
package com.quadavel.print.dl.article.anotation;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class ExcelEnum {

    public static final int SELECT_PRINT_CONTENT_1 = 0;
    public static final int SELECT_PRINT_CONTENT_2 = 1;
    public static final int SELECT_PRINT_CONTENT_3 = 2;

    @IntDef(value = {SELECT_PRINT_CONTENT_1, SELECT_PRINT_CONTENT_2, SELECT_PRINT_CONTENT_3})
    @Retention(RetentionPolicy.SOURCE)
    public @interface Mode {

    }

}
