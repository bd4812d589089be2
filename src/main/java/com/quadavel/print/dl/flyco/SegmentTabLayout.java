/*
 * Draws a horizontal segmented control. The constructor reads the tl_* styling and gives the bar a
 * rounded, outlined background. setTabData rebuilds one weighted TextView per title, and
 * updateTabs repaints every tab from currentTab. A tap on the current tab reports a reselect; a
 * tap on another tab moves currentTab, then reports the select. setCurrentTab called before
 * setTabData only stores the index, which setTabData keeps if it is still in range.
 */
package com.quadavel.print.dl.flyco;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quadavel.print.dl.R;
import com.quadavel.print.dl.flyco.listener.OnTabSelectListener;

/**
 * Segmented control: a row of equal-width tabs inside a rounded, outlined bar. The current tab is
 * filled with the indicator colour and its text takes the selected colour. Styled by the tl_*
 * attributes (bar colour and outline, indicator colour and corner radius, text colours, size and
 * bold, tab padding).
 */
public class SegmentTabLayout extends LinearLayout {

    private int indicatorColor;
    private float cornerRadius;
    private int textSelectColor;
    private int textUnselectColor;
    private float textSize;
    /**
     * tl_text_bold: 0 no tab bold, 1 only the current tab, 2 every tab.
     */
    private int textBold;
    private int tabPadding;

    private String[] titles = new String[0];
    private int currentTab;
    private OnTabSelectListener listener;

    public SegmentTabLayout(Context context) {
        this(context, null);
    }

    public SegmentTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        // The density turns the dp defaults into pixels; at density 2.0 the stroke is 2px, the
        // radius 8px and the tab padding 16px.
        float density = getResources().getDisplayMetrics().density;
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SegmentTabLayout);
        indicatorColor = a.getColor(R.styleable.SegmentTabLayout_tl_indicator_color, 0xFF0094FF);
        int barColor = a.getColor(R.styleable.SegmentTabLayout_tl_bar_color, Color.TRANSPARENT);
        // The outline defaults to the indicator colour, so the indicator colour must be read
        // first.
        int barStrokeColor = a.getColor(R.styleable.SegmentTabLayout_tl_bar_stroke_color, indicatorColor);
        int barStrokeWidth = a.getDimensionPixelSize(R.styleable.SegmentTabLayout_tl_bar_stroke_width, Math.round(density));
        cornerRadius = a.getDimension(R.styleable.SegmentTabLayout_tl_indicator_corner_radius, 4 * density);
        textSelectColor = a.getColor(R.styleable.SegmentTabLayout_tl_text_select_color, Color.WHITE);
        textUnselectColor = a.getColor(R.styleable.SegmentTabLayout_tl_text_unselect_color, 0xFF666666);
        // The default of 13sp uses scaledDensity, so it follows the user's font scale; the value
        // is kept in pixels and applied with COMPLEX_UNIT_PX.
        textSize = a.getDimension(R.styleable.SegmentTabLayout_tl_text_size, 13 * getResources().getDisplayMetrics().scaledDensity);
        textBold = a.getInt(R.styleable.SegmentTabLayout_tl_text_bold, 0);
        tabPadding = a.getDimensionPixelSize(R.styleable.SegmentTabLayout_tl_tab_padding, Math.round(8 * density));
        a.recycle();

        GradientDrawable bar = new GradientDrawable();
        bar.setColor(barColor);
        bar.setStroke(barStrokeWidth, barStrokeColor);
        bar.setCornerRadius(cornerRadius);
        setBackground(bar);
        // Padding equal to the stroke width keeps the tabs and the selected fill inside the
        // outline instead of painting over it.
        setPadding(barStrokeWidth, barStrokeWidth, barStrokeWidth, barStrokeWidth);
    }

    /**
     * Replaces the tabs with one tab per title. The current tab is kept when it still exists,
     * otherwise it falls back to the first.
     */
    public void setTabData(String[] titles) {
        this.titles = titles == null ? new String[0] : titles;
        // With currentTab 3 and two new titles, the index drops to 0; with no titles it also
        // becomes 0.
        if (currentTab >= this.titles.length) {
            currentTab = 0;
        }
        removeAllViews();
        for (int i = 0; i < this.titles.length; i++) {
            // The lambda needs a final copy of the loop index.
            final int position = i;
            TextView tab = new TextView(getContext());
            tab.setText(this.titles[i]);
            tab.setGravity(Gravity.CENTER);
            tab.setSingleLine(true);
            tab.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            tab.setPadding(tabPadding, 0, tabPadding, 0);
            tab.setOnClickListener(v -> {
                if (position == currentTab) {
                    if (listener != null) listener.onTabReselect(position);
                } else {
                    setCurrentTab(position);
                    if (listener != null) listener.onTabSelect(position);
                }
            });
            // Zero width with weight 1 splits the bar's width equally among all tabs.
            addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
        }
        // Repaint after every child exists, because updateTabs walks the current children.
        updateTabs();
    }

    /**
     * Shows this tab as the current one; the listener is not told.
     */
    public void setCurrentTab(int position) {
        // No range check: an index outside the tabs leaves every tab shown unselected.
        currentTab = position;
        updateTabs();
    }

    public void setOnTabSelectListener(OnTabSelectListener listener) {
        this.listener = listener;
    }

    private void updateTabs() {
        for (int i = 0; i < getChildCount(); i++) {
            TextView tab = (TextView) getChildAt(i);
            boolean selected = i == currentTab;
            tab.setSelected(selected);
            tab.setTextColor(selected ? textSelectColor : textUnselectColor);
            // With textBold 1 only the tab where i equals currentTab is bold; with 2 all are; any
            // other value leaves all normal.
            tab.setTypeface(Typeface.DEFAULT, textBold == 2 || (textBold == 1 && selected) ? Typeface.BOLD : Typeface.NORMAL);
            if (selected) {
                // The selected tab gets its own rounded fill. The other tabs get a null background
                // so the bar colour shows through them.
                GradientDrawable indicator = new GradientDrawable();
                indicator.setColor(indicatorColor);
                indicator.setCornerRadius(cornerRadius);
                tab.setBackground(indicator);
            } else {
                tab.setBackground(null);
            }
        }
    }
}
