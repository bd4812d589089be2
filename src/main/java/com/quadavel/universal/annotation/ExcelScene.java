/*
 * Declares NORMAL as the only Excel scene value and the source-only Scene annotation that limits
 * int parameters to it.
 */
package com.quadavel.universal.annotation;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class ExcelScene {

    public static final int NORMAL = 0;

    @IntDef({
            NORMAL
    })
    @Retention(RetentionPolicy.SOURCE)
    public @interface Scene {

    }
}
