/*
 * Stand-in for the Android-PickerView library (com.bigkoo.pickerview), which no registry here
 * serves in the form this app uses. Only the members the app calls.
 */
package com.bigkoo.pickerview.listener;

import android.view.View;

import java.util.Date;

/**
 * The time chosen in a TimePickerView, given when its confirm button is tapped.
 */
public interface OnTimeSelectListener {
    void onTimeSelect(Date date, View v);
}
