/*
 * Line-height span that rescales font metrics so each line's ascent-to-descent span equals height.
 * Descent is scaled in proportion, and ascent takes the rest.
 */
package com.quadavel.print.dl.util;

import android.graphics.Paint;
import android.text.style.LineHeightSpan;

public class ExcludeInnerLineSpaceSpan implements LineHeightSpan {
    private int height;

    public ExcludeInnerLineSpaceSpan(int height) {
        this.height = height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getHeight() {
        return height;
    }

    /**
     * Example: ascent -30 and descent 10 with height 20 give a ratio of 0.5, so descent becomes 5
     * and ascent -15. Metrics with zero or negative height are left untouched.
     */
    @Override
    public void chooseHeight(CharSequence text, int start,
                             int end, int spanstartv, int lineHeight, Paint.FontMetricsInt fm) {
        int originHeight = fm.descent - fm.ascent;
        if (originHeight <= 0) {
            return;
        }

        float ratio = height * 1.f / originHeight;
        fm.descent = Math.round(fm.descent * ratio);
        fm.ascent = fm.descent - height;
    }

}
