/*
 * Holds int constants for image loading, in four groups: priority, scale mode, load source or
 * result type, and accepted result type. Each group is checked by its own source-only IntDef
 * annotation. Groups reuse the same numbers (IMMEDIATE and BITMAP are both 0, NORMAL and
 * FIT_CENTER are both 2), so the annotation on a parameter, not the number, tells which group a
 * value belongs to.
 */
package com.quadavel.universal.annotation;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class GlideMode {

    public static final int IMMEDIATE = 0;
    public static final int LOW = 1;
    public static final int NORMAL = 2;
    public static final int HIGH = 3;

    /**
     * Glide 加载优先级
     */
    @IntDef({
            IMMEDIATE,
            LOW,
            NORMAL,
            HIGH,
    })
    @Retention(RetentionPolicy.SOURCE)
    public @interface PriorityMode {

    }

    public static final int CENTER_CROP = 1;
    public static final int FIT_CENTER = 2;
    public static final int CENTER_INSIDE = 3;
    public static final int CIRCLE_CROP = 4;

    /**
     * Glide 图片缩放模式
     * 1.中心裁剪
     * 2.适合中心
     * 3.内部中心
     * 4.圆角裁剪
     */
    @IntDef({
            CENTER_CROP,
            FIT_CENTER,
            CENTER_INSIDE,
            CIRCLE_CROP
    })
    @Retention(RetentionPolicy.SOURCE)
    public @interface ScaleMode {

    }

    public static final int BITMAP = 0;
    public static final int GIF = 1;
    public static final int FILE = 2;
    public static final int DRAWABLE = 3;

    /**
     * Source values start at 11 and skip numbers, so they stay apart from the result types 0 to 3
     * that share the LoadMode annotation.
     */
    public static final int URL = 11;
    public static final int DRAWABLE_RES = 13;
    public static final int URI = 15;
    /**
     * Glide 加载结果类型
     * 1.BITMAP 类型
     * 2.drawable | 可绘制对象加载类型
     * 3.File文件类型
     * 4.URI链接类型|文件
     */
    @IntDef({
            BITMAP,
            GIF,
            FILE,
            DRAWABLE,

            URL,
            DRAWABLE_RES,
            URI,
    })
    @Retention(RetentionPolicy.SOURCE)
    public @interface LoadMode {

    }


    /**
     * Glide 接收结果模式
     * 1.Bitmap
     * 2.Drawable
     * 3.File
     */
    @IntDef({
            // AsMode reuses three of the LoadMode result constants and leaves out GIF and the
            // source values, so one of these constants fits both annotations.
            DRAWABLE,
            BITMAP,
            FILE
    })
    @Retention(RetentionPolicy.SOURCE)
    public @interface AsMode {

    }
}
