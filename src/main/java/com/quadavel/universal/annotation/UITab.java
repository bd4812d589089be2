/*
 * Defines tab index constants and two source-only annotations: MAIN accepts only the main tab (0),
 * while SUB accepts MAIN, DOC, MINE or NONE (-1) for no tab.
 */
package com.quadavel.universal.annotation;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class UITab {

    public static final int NONE = -1;


    @IntDef({
            MAIN
    })
    @Retention(RetentionPolicy.SOURCE)
    public @interface MAIN {

    }

    public static final int DOC = 1;
    public static final int MAIN = 0;
    public static final int MINE = 2;

    @IntDef({MAIN, DOC, MINE, NONE})
    @Retention(RetentionPolicy.SOURCE)
    public @interface SUB {

    }
}
