package com.quadavel.print.dl.flyco.listener;

/**
 * OnTabSelectListener with empty methods, so a caller overrides only the callback it needs.
 */
public class OnTabSelectIMPL implements OnTabSelectListener {

    /**
     * Empty, so reselect taps are ignored unless a caller overrides onTabReselect.
     */
    @Override
    public void onTabSelect(int position) {
    }

    @Override
    public void onTabReselect(int position) {
    }
}
