/*
 * Integer constants, each group paired with a source-retained IntDef so lint flags ints outside
 * the group where the annotation is used: document kind, list or grid style, layout, source
 * platform, sort order and selection action. Most groups reserve 0 for a none value; the sort
 * group starts at 1 and has none.
 */
package com.quadavel.print.dl.article.anotation;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class DocEnum {

    public static final int MODE_NULL = 0;
    public static final int MODE_DOC = 1;
    public static final int MODE_EXCEL = 2;
    public static final int MODE_IMAGE = 3;
    public static final int MODE_PDF = 4;

    @IntDef(value = {MODE_NULL, MODE_DOC, MODE_EXCEL, MODE_IMAGE, MODE_PDF})
    @Retention(RetentionPolicy.SOURCE)
    public @interface Mode {

    }

    public static final int STYLE_NULL = 0;
    public static final int STYLE_LIST_NORMAL = 1;
    public static final int STYLE_LIST_EDIT = 2;
    public static final int STYLE_GRID_NORMAL = 3;
    public static final int STYLE_GRID_EDIT = 4;

    @IntDef(value = {STYLE_NULL, STYLE_LIST_NORMAL, STYLE_LIST_EDIT, STYLE_GRID_NORMAL, STYLE_GRID_EDIT})
    @Retention(RetentionPolicy.SOURCE)
    public @interface Style {

    }

    /**
     * Layout values borrow other groups: LAYOUT_DOC is 1, LAYOUT_EXCEL 2, LAYOUT_PDF 3 and
     * LAYOUT_IMAGE 4, while MODE_IMAGE is 3 and MODE_PDF 4, so a layout and a mode value for the
     * same kind cannot be swapped for each other.
     */
    public static final int LAYOUT_DOC = MODE_DOC;
    public static final int LAYOUT_EXCEL = MODE_EXCEL;
    public static final int LAYOUT_PDF = 3;
    public static final int LAYOUT_IMAGE = STYLE_GRID_EDIT;

    @IntDef(value = {LAYOUT_DOC, LAYOUT_EXCEL, LAYOUT_IMAGE, LAYOUT_PDF})
    @Retention(RetentionPolicy.SOURCE)
    public @interface Layout {

    }

    public static final int SRC_NULL = 0;
    public static final int SRC_ANDROID = 1;
    public static final int SRC_IOS = 2;
    public static final int SRC_PC = 3;

    @IntDef(value = {SRC_NULL, SRC_ANDROID, SRC_IOS, SRC_PC})
    @Retention(RetentionPolicy.SOURCE)
    public @interface Src {

    }

    /**
     * Each sort key takes two adjacent values, the UP variant odd and the DOWN variant even.
     */
    public static final int SORT_TIME_UP = 1;
    public static final int SORT_TIME_DOWN = 2;
    public static final int SORT_NAME_UP = 3;
    public static final int SORT_NAME_DOWN = 4;
    public static final int SORT_SIZE_UP = 5;
    public static final int SORT_SIZE_DOWN = 6;

    @IntDef(value = {SORT_TIME_UP, SORT_TIME_DOWN, SORT_NAME_UP, SORT_NAME_DOWN, SORT_SIZE_UP, SORT_SIZE_DOWN})
    @Retention(RetentionPolicy.SOURCE)
    public @interface Sort {

    }

    public static final int SELECT_NONE = 0;
    public static final int SELECT_SINGLE = 1;
    public static final int SELECT_MULTI = 2;
    public static final int SELECT_CLIP = 3;
    public static final int SELECT_COPY = 4;
    public static final int SELECT_SAVE = 5;

    /**
     * The listed order differs from the numeric order; IntDef only checks membership, so this has
     * no effect.
     */
    @IntDef(value = {SELECT_NONE, SELECT_SINGLE, SELECT_MULTI, SELECT_SAVE, SELECT_CLIP, SELECT_COPY})
    @Retention(RetentionPolicy.SOURCE)
    public @interface Select {

    }

}
