/*
 * LinearLayout that creates and holds a platform TimePicker in 24-hour mode, starting at 00:00,
 * and passes its changes on as a plain hour and minute to an optional listener. setCurrentHour and
 * setCurrentMinute move the inner picker.
 */
package com.ralrotix.youbu.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * 24 小时制时间选择：包装 android.widget.TimePicker，从 00:00 开始，改时间时通知 OnTimeChangedListener。
 */
public class TimePicker extends LinearLayout {

    public interface OnTimeChangedListener {
        void onTimeChanged(int hour, int minute);
    }

    private final android.widget.TimePicker picker;
    private OnTimeChangedListener onTimeChangedListener;

    public TimePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        picker = new android.widget.TimePicker(context);
        // In 24-hour mode the hour passed to the listener runs from 0 to 23.
        picker.setIs24HourView(true);
        // 从 00:00 开始，与新建的 SleepAlarm 一致
        picker.setHour(0);
        picker.setMinute(0);
        // The inner listener checks for an outer listener on every change, so one set later still
        // receives changes, and changes made before that are dropped.
        picker.setOnTimeChangedListener(new android.widget.TimePicker.OnTimeChangedListener() {
            @Override
            public void onTimeChanged(android.widget.TimePicker view, int hourOfDay, int minute) {
                if (onTimeChangedListener != null) {
                    onTimeChangedListener.onTimeChanged(hourOfDay, minute);
                }
            }
        });
        addView(picker, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public void setOnTimeChangedListener(OnTimeChangedListener onTimeChangedListener) {
        this.onTimeChangedListener = onTimeChangedListener;
    }

    public void setCurrentHour(int hour) {
        picker.setCurrentHour(hour);
    }

    public void setCurrentMinute(int minute) {
        picker.setCurrentMinute(minute);
    }
}
