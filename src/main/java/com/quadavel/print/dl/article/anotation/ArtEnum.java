/*
 * Integer constants grouped under source-retained IntDef annotations, which let lint restrict an
 * annotated int to one group: selection mode, scene, paper shape used by
 * ArtPaperView.setShapeStyle, and line style used by ArtDottedLineView. Values repeat across
 * groups, so only the annotation tells them apart.
 */
package com.quadavel.print.dl.article.anotation;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class ArtEnum {

    public static final int MODE_NORMAL = 1;
    public static final int MODE_MULTIPLE = 2;
    public static final int SCENE_NORMAL = 1;
    public static final int SCENE_SINGLE_INVERT = 2;
    public static final int SCENE_INFLATE = 3;

    @IntDef(value = {MODE_NORMAL, MODE_MULTIPLE})
    @Retention(RetentionPolicy.SOURCE)
    public @interface SelectMode {

    }

    @IntDef(value = {SCENE_NORMAL, SCENE_SINGLE_INVERT, SCENE_INFLATE})
    @Retention(RetentionPolicy.SOURCE)
    public @interface ArtScene {

    }

    /**
     * Numbered from 0, so an unset int shape field equals SHAPE_RECT.
     */
    public static final int SHAPE_RECT = 0;
    public static final int SHAPE_ROUND = 1;
    public static final int SHAPE_OVAL = 2;

    @IntDef(value = {SHAPE_RECT, SHAPE_ROUND, SHAPE_OVAL})
    @Retention(RetentionPolicy.SOURCE)
    public @interface ShapeStyle {

    }

    public static final int STYLE_SOLID = 1;
    public static final int STYLE_DOTTED = 2;

    @IntDef(value = {STYLE_SOLID, STYLE_DOTTED})
    @Retention(RetentionPolicy.SOURCE)
    public @interface DottedStyle {

    }

}
