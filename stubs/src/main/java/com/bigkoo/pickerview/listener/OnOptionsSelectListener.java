/*
 * Stand-in for the Android-PickerView library (com.bigkoo.pickerview), which no registry here
 * serves in the form this app uses. Only the members the app calls.
 */
package com.bigkoo.pickerview.listener;

import android.view.View;

/**
 * The indexes chosen on the wheels of an OptionsPickerView (0 for a wheel that is not shown),
 * given when its confirm button is tapped.
 */
public interface OnOptionsSelectListener {
    void onOptionsSelect(int options1, int options2, int options3, View v);
}
