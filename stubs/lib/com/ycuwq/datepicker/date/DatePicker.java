// Stand-in for the ycuwq DatePicker widget: three number wheels (year, month 1 to 12, day of that month) that open at
// today's date, as the library's year, month and day wheels do; inflatable from XML.
package com.ycuwq.datepicker.date;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import java.util.Calendar;

public class DatePicker extends LinearLayout {
    private final NumberPicker yearPicker;
    private final NumberPicker monthPicker;
    private final NumberPicker dayPicker;

    public DatePicker(Context context) {
        this(context, null);
    }

    public DatePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        Calendar today = Calendar.getInstance();
        yearPicker = wheel("year", 1900, 2100, today.get(Calendar.YEAR));
        monthPicker = wheel("month", 1, 12, today.get(Calendar.MONTH) + 1);
        dayPicker = wheel("day", 1, today.getActualMaximum(Calendar.DAY_OF_MONTH), today.get(Calendar.DAY_OF_MONTH));
        // the day wheel holds the days of the chosen month
        NumberPicker.OnValueChangeListener fitDays = (picker, oldValue, newValue) -> {
            Calendar month = Calendar.getInstance();
            month.clear();
            month.set(getYear(), getMonth() - 1, 1);
            dayPicker.setMaxValue(month.getActualMaximum(Calendar.DAY_OF_MONTH));
        };
        yearPicker.setOnValueChangedListener(fitDays);
        monthPicker.setOnValueChangedListener(fitDays);
    }

    private NumberPicker wheel(String name, int min, int max, int value) {
        NumberPicker picker = new NumberPicker(getContext());
        // the ids of the framework's own date spinners, so that each wheel is known by its name
        picker.setId(Resources.getSystem().getIdentifier(name, "id", "android"));
        picker.setMinValue(min);
        picker.setMaxValue(max);
        picker.setValue(value);
        addView(picker, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        return picker;
    }

    public int getYear() {
        return yearPicker.getValue();
    }

    /** 1 to 12. */
    public int getMonth() {
        return monthPicker.getValue();
    }

    public int getDay() {
        return dayPicker.getValue();
    }
}
