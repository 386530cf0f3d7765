package com.bigkoo.pickerview;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import com.bigkoo.pickerview.listener.CustomListener;

import java.util.Calendar;
import java.util.Date;

/**
 * Stand-in for Android-PickerView 3.x (com.bigkoo.pickerview), not served by any registry here.
 * Year, month, day, hour, minute and second wheels in the layout's "timepicker" container, shown
 * as setType says, kept inside the range; returnData hands the chosen Date to the listener. The
 * lunar switch is remembered, but the wheels always show the Gregorian calendar.
 */
public class TimePickerView extends BasePickerView {

    public interface OnTimeSelectListener {
        void onTimeSelect(Date date, View v);
    }

    private static final int[] FIELDS = {Calendar.YEAR, Calendar.MONTH, Calendar.DAY_OF_MONTH,
            Calendar.HOUR_OF_DAY, Calendar.MINUTE, Calendar.SECOND};
    private final Builder builder;
    private final NumberPicker[] wheels = new NumberPicker[6];
    private boolean lunar;

    private TimePickerView(Builder builder) {
        super(builder.context, builder.layoutRes, builder.customListener, false);
        this.builder = builder;
        LinearLayout timepicker = container("timepicker");
        int[] max = {builder.endDate.get(Calendar.YEAR), 12, 31, 23, 59, 59};
        for (int i = 0; i < 6; i++) {
            wheels[i] = addWheel(timepicker);
            // Only the year wheel follows the range; unlike the library, months, days and times in
            // the range's first and last years are not narrowed, so returnData clamps the date
            // instead.
            wheels[i].setMinValue(i == 0 ? builder.startDate.get(Calendar.YEAR) : i < 3 ? 1 : 0);
            wheels[i].setMaxValue(max[i]);
            wheels[i].setVisibility(builder.type[i] ? View.VISIBLE : View.GONE);
        }
        NumberPicker.OnValueChangeListener days = new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                wheels[2].setMaxValue(chosen(1).getActualMaximum(Calendar.DAY_OF_MONTH));
            }
        };
        wheels[0].setOnValueChangedListener(days);
        wheels[1].setOnValueChangedListener(days);
        setDate(builder.date);
    }

    private void setDate(Calendar date) {
        for (int i = 0; i < 6; i++) {
            int value = date.get(FIELDS[i]) + (i == 1 ? 1 : 0);
            wheels[i].setValue(Math.max(wheels[i].getMinValue(), Math.min(wheels[i].getMaxValue(), value)));
        }
        wheels[2].setMaxValue(chosen(1).getActualMaximum(Calendar.DAY_OF_MONTH));
    }

    /** The wheels' date, with the day set to {@code day} (or the day wheel's value when 0). */
    private Calendar chosen(int day) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(wheels[0].getValue(), wheels[1].getValue() - 1, 1);
        int max = c.getActualMaximum(Calendar.DAY_OF_MONTH);
        c.set(Calendar.DAY_OF_MONTH, Math.min(day == 0 ? wheels[2].getValue() : day, max));
        for (int i = 3; i < 6; i++) {
            c.set(FIELDS[i], wheels[i].getValue());
        }
        return c;
    }

    @Override
    public void returnData() {
        Calendar c = chosen(0);
        if (c.before(builder.startDate)) {
            c = builder.startDate;
        } else if (c.after(builder.endDate)) {
            c = builder.endDate;
        }
        builder.listener.onTimeSelect(c.getTime(), root);
    }

    public void setLunarCalendar(boolean lunar) {
        this.lunar = lunar;
    }

    public boolean isLunarCalendar() {
        return lunar;
    }

    public static class Builder {
        private final Context context;
        private final OnTimeSelectListener listener;
        private Calendar date = Calendar.getInstance();
        private Calendar startDate;
        private Calendar endDate;
        private int layoutRes;
        private CustomListener customListener;
        private boolean[] type = {true, true, true, true, true, true};

        public Builder(Context context, OnTimeSelectListener listener) {
            this.context = context;
            this.listener = listener;
            startDate = Calendar.getInstance();
            startDate.set(1900, 0, 1, 0, 0, 0);
            endDate = Calendar.getInstance();
            endDate.set(2100, 11, 31, 23, 59, 59);
        }

        public Builder setDate(Calendar date) {
            this.date = date;
            return this;
        }

        public Builder setRangDate(Calendar startDate, Calendar endDate) {
            this.startDate = startDate;
            this.endDate = endDate;
            return this;
        }

        public Builder setLayoutRes(int layoutRes, CustomListener customListener) {
            this.layoutRes = layoutRes;
            this.customListener = customListener;
            return this;
        }

        public Builder setType(boolean[] type) {
            this.type = type;
            return this;
        }

        /** Labels are drawn beside the wheels' numbers either way. */
        public Builder isCenterLabel(boolean centerLabel) {
            return this;
        }

        /** NumberPicker draws its own dividers. */
        public Builder setDividerColor(int dividerColor) {
            return this;
        }

        public TimePickerView build() {
            return new TimePickerView(this);
        }
    }
}
