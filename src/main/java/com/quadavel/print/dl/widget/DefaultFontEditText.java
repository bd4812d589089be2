/*
 * Edit text that draws with the typeface from the app asset "AppFont" and is made focusable,
 * focusable in touch mode and clickable when built.
 */
package com.quadavel.print.dl.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatEditText;

public class DefaultFontEditText extends AppCompatEditText {
    public DefaultFontEditText(Context context) {
        this(context, null);
    }

    public DefaultFontEditText(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DefaultFontEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Shared by all instances: the first constructor loads it from assets and later ones reuse it.
     * DefaultFontTextView keeps its own field of the same name, so each class loads the asset
     * separately.
     */
    public static Typeface defaultFont;

    private void init(Context context) {
        if (defaultFont == null) {
            defaultFont = Typeface.createFromAsset(context.getAssets(), "AppFont");
        }
        setTypeface(defaultFont);

        setFocusable(true);
        setFocusableInTouchMode(true);
        setClickable(true);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }
}
