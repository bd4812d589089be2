/*
 * Text view that uses the typeface from the app asset "AppFont", which is loaded into a static
 * field on the first construction and reused by later instances.
 */
package com.quadavel.print.dl.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class DefaultFontTextView extends AppCompatTextView {
    public DefaultFontTextView(Context context) {
        this(context, null);
    }

    public DefaultFontTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DefaultFontTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public static Typeface defaultFont;

    private void init(Context context) {
        // Null until the first instance is built; a typeface assigned to this public field
        // beforehand is used by every later view instead.
        if (defaultFont == null) {
            defaultFont = Typeface.createFromAsset(context.getAssets(), "AppFont");
        }
        setTypeface(defaultFont);
    }

}
