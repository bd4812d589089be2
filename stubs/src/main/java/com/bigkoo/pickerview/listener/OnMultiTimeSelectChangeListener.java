/*
 * Stand-in for the Android-PickerView library (com.bigkoo.pickerview), which no registry here
 * serves in the form this app uses. Only the members the app calls.
 */
package com.bigkoo.pickerview.listener;

import com.bigkoo.pickerview.view.TimeWheelPickerView;

import java.util.Date;

/**
 * Told after the user turns a wheel of either time of a MultiTimePickerDialog; it may move the
 * wheels again through TimeWheelPickerView.setDate. The turned picker has isScrolled set.
 */
public interface OnMultiTimeSelectChangeListener {
    void onTimeSelectChanged(Date startTime, Date endTime, TimeWheelPickerView startPicker, TimeWheelPickerView endPicker);
}
