package com.quadavel.print.dl.flyco.listener;

/**
 * Taps on the tabs of a SegmentTabLayout.
 */
public interface OnTabSelectListener {

    /**
     * Another tab was tapped and is now the current one.
     */
    void onTabSelect(int position);

    /**
     * The current tab was tapped again.
     */
    void onTabReselect(int position);
}
