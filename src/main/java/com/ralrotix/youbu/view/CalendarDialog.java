/*
 * Wraps a DatePicker in an AlertDialog; on 确定 it turns the picked day into a Date and passes it to
 * the listener, while 取消 just closes the dialog. The listener is looked up at click time, so one
 * set after the dialog is shown still gets the date.
 */
package com.ralrotix.youbu.view;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.DatePicker;

import java.util.Calendar;
import java.util.Date;

/**
 * 日期选择对话框，从今天开始选；确定时把选中那天的 0 点交给 OnDateChangedListener。
 */
public class CalendarDialog extends DialogFragment {

    public interface OnDateChangedListener {
        void onChanged(Date date);
    }

    private OnDateChangedListener onDateChangedListener;

    public void setOnDateChangedListener(OnDateChangedListener onDateChangedListener) {
        this.onDateChangedListener = onDateChangedListener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final DatePicker datePicker = new DatePicker(getActivity());
        return new AlertDialog.Builder(getActivity())
                .setView(datePicker)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (onDateChangedListener == null) {
                            return;
                        }
                        Calendar calendar = Calendar.getInstance();
                        // clear zeroes every field, so after set the time of day is 00:00:00.000
                        // in the default time zone; picking March 5 gives the instant March 5
                        // begins.
                        calendar.clear();
                        // DatePicker months are zero-based, as Calendar.set expects, so the value
                        // needs no adjustment.
                        calendar.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth());
                        onDateChangedListener.onChanged(calendar.getTime());
                    }
                })
                .setNegativeButton("取消", null)
                .create();
    }
}
