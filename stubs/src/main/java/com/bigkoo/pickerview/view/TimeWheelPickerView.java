/*
 * Stand-in for the Android-PickerView library (com.bigkoo.pickerview), which no registry here
 * serves in the form this app uses. Only the members the app calls.
 */
package com.bigkoo.pickerview.view;

import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import java.util.Calendar;
import java.util.Date;

/**
 * Row of wheels for one point in time: year, month, day, hour, minute and second, each shown or
 * hidden by the type flags. Hidden fields keep the value of the last setDate.
 */
public class TimeWheelPickerView extends LinearLayout {

    /**
     * Set when the user turns one of this picker's wheels; MultiTimePickerDialog clears it on the
     * other picker, so it tells which of the two was turned last.
     */
    public boolean isScrolled;

    private final Calendar calendar = Calendar.getInstance();
    private final NumberPicker year;
    private final NumberPicker month;
    private final NumberPicker day;
    private final NumberPicker hour;
    private final NumberPicker minute;
    private final NumberPicker second;
    private Runnable onUserChange;

    public TimeWheelPickerView(Context context, boolean[] type) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        year = wheel(type[0], 1900, 2100);
        month = wheel(type[1], 1, 12);
        day = wheel(type[2], 1, 31);
        hour = wheel(type[3], 0, 23);
        minute = wheel(type[4], 0, 59);
        second = wheel(type[5], 0, 59);
        calendar.set(Calendar.MILLISECOND, 0);
        showCalendar();
    }

    private NumberPicker wheel(boolean shown, int min, int max) {
        NumberPicker picker = new NumberPicker(getContext());
        picker.setMinValue(min);
        picker.setMaxValue(max);
        picker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        picker.setVisibility(shown ? VISIBLE : GONE);
        picker.setOnValueChangedListener((p, oldValue, newValue) -> {
            readWheels();
            isScrolled = true;
            if (onUserChange != null) onUserChange.run();
        });
        addView(picker, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        return picker;
    }

    /**
     * Takes the wheels' values, keeping the day within the chosen month (31 Jan to February gives
     * the 28th or 29th).
     */
    private void readWheels() {
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        calendar.set(Calendar.YEAR, year.getValue());
        calendar.set(Calendar.MONTH, month.getValue() - 1);
        int maxDay = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        calendar.set(Calendar.DAY_OF_MONTH, Math.min(day.getValue(), maxDay));
        calendar.set(Calendar.HOUR_OF_DAY, hour.getValue());
        calendar.set(Calendar.MINUTE, minute.getValue());
        calendar.set(Calendar.SECOND, second.getValue());
        showCalendar();
    }

    private void showCalendar() {
        year.setValue(calendar.get(Calendar.YEAR));
        month.setValue(calendar.get(Calendar.MONTH) + 1);
        day.setMaxValue(calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
        day.setValue(calendar.get(Calendar.DAY_OF_MONTH));
        hour.setValue(calendar.get(Calendar.HOUR_OF_DAY));
        minute.setValue(calendar.get(Calendar.MINUTE));
        second.setValue(calendar.get(Calendar.SECOND));
    }

    /**
     * Turns the wheels to this time; it does not count as the user turning them.
     */
    public void setDate(Calendar date) {
        calendar.setTimeInMillis(date.getTimeInMillis());
        calendar.set(Calendar.MILLISECOND, 0);
        showCalendar();
    }

    Date getDate() {
        return calendar.getTime();
    }

    void setOnUserChange(Runnable onUserChange) {
        this.onUserChange = onUserChange;
    }
}
