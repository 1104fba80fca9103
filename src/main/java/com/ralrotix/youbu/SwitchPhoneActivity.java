/*
 * Phone-call reminder switch. It shows Preferences.isAlarmPhone and stores the new value on each
 * toggle; nothing else is sent.
 */
package com.ralrotix.youbu;

import android.os.Bundle;

import com.ralrotix.youbu.datacenter.Preferences;

/**
 * 电话提醒
 */
public class SwitchPhoneActivity extends BaseSwitchActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setInfo("电话提醒");
        setSwitch(Preferences.isAlarmPhone(this));
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * open and close only call super and write the flag.
     */
    @Override
    protected void open() {
        super.open();
        Preferences.setAlarmPhone(this, true);
    }

    @Override
    protected void close() {
        super.close();
        Preferences.setAlarmPhone(this, false);
    }
}
