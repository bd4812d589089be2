/*
 * Stand-in for the Android-PickerView library (com.bigkoo.pickerview), which no registry here
 * serves in the form this app uses. Only the members the app calls.
 */
package com.bigkoo.pickerview.view;

import android.content.Context;

import com.bigkoo.pickerview.listener.OnMultiTimeSelectChangeListener;
import com.bigkoo.pickerview.listener.OnMultiTimeSelectListener;

/**
 * Builds a MultiTimePickerDialog: a start and an end time, with the wheels that the type flags
 * show (year, month, day, hour, minute, second; year to day by default).
 */
public class MultiTimePickerBuilder {

    private final Context context;
    private final OnMultiTimeSelectListener listener;
    private OnMultiTimeSelectChangeListener changeListener;
    private String title;
    private boolean[] type = {true, true, true, false, false, false};

    public MultiTimePickerBuilder(Context context, OnMultiTimeSelectListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public MultiTimePickerBuilder setTimeSelectChangeListener(OnMultiTimeSelectChangeListener changeListener) {
        this.changeListener = changeListener;
        return this;
    }

    public MultiTimePickerBuilder setTitleText(String title) {
        this.title = title;
        return this;
    }

    public MultiTimePickerBuilder setType(boolean[] type) {
        this.type = type;
        return this;
    }

    public MultiTimePickerDialog build() {
        MultiTimePickerDialog dialog = new MultiTimePickerDialog(context, type, listener, changeListener);
        dialog.setTitleText(title);
        return dialog;
    }
}
