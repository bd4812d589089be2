/*
 * Stand-in for the Android-PickerView library (com.bigkoo.pickerview), which no registry here
 * serves in the form this app uses. Only the members the app calls.
 */
package com.bigkoo.pickerview.view;

import android.content.Context;
import android.view.View;

import com.bigkoo.pickerview.listener.OnTimeSelectListener;

import java.util.Calendar;

/**
 * Picks one date (year, month and day wheels); confirm hands it to the OnTimeSelectListener, with
 * the time of day of the starting date. Made by TimePickerBuilder.
 */
public class TimePickerView extends BasePickerView {

    private final TimeWheelPickerView wheels;
    private final OnTimeSelectListener listener;

    public TimePickerView(Context context, Calendar date, OnTimeSelectListener listener) {
        super(context);
        this.listener = listener;
        wheels = new TimeWheelPickerView(context, new boolean[]{true, true, true, false, false, false});
        if (date != null) {
            wheels.setDate(date);
        }
        contentView.addView(wheels);
    }

    @Override
    protected void onSubmit(View submitView) {
        if (listener != null) {
            listener.onTimeSelect(wheels.getDate(), submitView);
        }
    }

    /**
     * Shows the picker; the flag (animated in the library) changes nothing here.
     */
    public void show(boolean withAnim) {
        show();
    }
}
