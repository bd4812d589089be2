/*
 * Stand-in for the Android-PickerView library (com.bigkoo.pickerview), which no registry here
 * serves in the form this app uses. Only the members the app calls.
 */
package com.bigkoo.pickerview.view;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.bigkoo.pickerview.R;
import com.bigkoo.pickerview.listener.OnMultiTimeSelectChangeListener;
import com.bigkoo.pickerview.listener.OnMultiTimeSelectListener;

import java.util.Calendar;

/**
 * Picks a time range: a labelled row of wheels for the start and one for the end, both starting on
 * today. Each turn of a wheel is reported to the change listener (which may correct the wheels);
 * confirm hands both times to the select listener.
 */
public class MultiTimePickerDialog extends BasePickerView {

    private final TimeWheelPickerView startPicker;
    private final TimeWheelPickerView endPicker;
    private final OnMultiTimeSelectListener listener;
    private final OnMultiTimeSelectChangeListener changeListener;

    MultiTimePickerDialog(Context context, boolean[] type, OnMultiTimeSelectListener listener,
                          OnMultiTimeSelectChangeListener changeListener) {
        super(context);
        this.listener = listener;
        this.changeListener = changeListener;
        startPicker = new TimeWheelPickerView(context, type);
        endPicker = new TimeWheelPickerView(context, type);
        contentView.addView(label(R.string.pickerview_start));
        contentView.addView(startPicker);
        contentView.addView(label(R.string.pickerview_end));
        contentView.addView(endPicker);
        startPicker.setOnUserChange(() -> onWheelTurned(startPicker, endPicker));
        endPicker.setOnUserChange(() -> onWheelTurned(endPicker, startPicker));
    }

    private TextView label(int textRes) {
        TextView label = new TextView(context);
        label.setText(textRes);
        label.setTextColor(0xFF666666);
        label.setPadding(0, 8, 0, 0);
        return label;
    }

    private void onWheelTurned(TimeWheelPickerView turned, TimeWheelPickerView other) {
        turned.isScrolled = true;
        other.isScrolled = false;
        if (changeListener != null) {
            changeListener.onTimeSelectChanged(startPicker.getDate(), endPicker.getDate(), startPicker, endPicker);
        }
    }

    /**
     * Turns the start wheels to this date.
     */
    public void setStartDate(Calendar date) {
        startPicker.setDate(date);
    }

    @Override
    protected void onSubmit(View submitView) {
        if (listener != null) {
            listener.onTimeSelect(startPicker.getDate(), endPicker.getDate(), submitView);
        }
    }
}
