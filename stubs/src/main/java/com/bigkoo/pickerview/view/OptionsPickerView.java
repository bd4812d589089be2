/*
 * Stand-in for the Android-PickerView library (com.bigkoo.pickerview), which no registry here
 * serves in the form this app uses. Only the members the app calls.
 */
package com.bigkoo.pickerview.view;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import com.bigkoo.pickerview.listener.OnOptionsSelectListener;

import java.util.List;

/**
 * Up to three independent wheels of options side by side; confirm hands the chosen indexes to the
 * OnOptionsSelectListener. Made by OptionsPickerBuilder.
 */
public class OptionsPickerView<T> extends BasePickerView {

    private final OnOptionsSelectListener listener;
    private final NumberPicker[] wheels = new NumberPicker[3];

    public OptionsPickerView(Context context, OnOptionsSelectListener listener) {
        super(context);
        this.listener = listener;
        LinearLayout row = new LinearLayout(context);
        row.setOrientation(LinearLayout.HORIZONTAL);
        for (int i = 0; i < wheels.length; i++) {
            wheels[i] = new NumberPicker(context);
            wheels[i].setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
            wheels[i].setVisibility(View.GONE);
            row.addView(wheels[i], new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
        }
        contentView.addView(row, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
    }

    /**
     * Fills the wheels, one list each, independent of one another; a null or empty list hides its
     * wheel.
     */
    public void setNPicker(List<T> options1, List<T> options2, List<T> options3) {
        fill(wheels[0], options1);
        fill(wheels[1], options2);
        fill(wheels[2], options3);
    }

    private void fill(NumberPicker wheel, List<T> options) {
        if (options == null || options.isEmpty()) {
            wheel.setVisibility(View.GONE);
            return;
        }
        String[] labels = new String[options.size()];
        for (int i = 0; i < labels.length; i++) {
            labels[i] = String.valueOf(options.get(i));
        }
        // the labels must be cleared first when the new list is longer than the old one
        wheel.setDisplayedValues(null);
        wheel.setMinValue(0);
        wheel.setMaxValue(labels.length - 1);
        wheel.setDisplayedValues(labels);
        wheel.setValue(0);
        wheel.setVisibility(View.VISIBLE);
    }

    /**
     * Turns the first two wheels to these indexes.
     */
    public void setSelectOptions(int option1, int option2) {
        wheels[0].setValue(option1);
        wheels[1].setValue(option2);
    }

    @Override
    protected void onSubmit(View submitView) {
        if (listener != null) {
            listener.onOptionsSelect(selected(wheels[0]), selected(wheels[1]), selected(wheels[2]), submitView);
        }
    }

    private static int selected(NumberPicker wheel) {
        return wheel.getVisibility() == View.VISIBLE ? wheel.getValue() : 0;
    }
}
