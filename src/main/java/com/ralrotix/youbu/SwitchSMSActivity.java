/*
 * SMS reminder switch. It shows Preferences.isAlarmSMS and writes the flag on each toggle; unlike
 * the step and long-time screens, nothing is sent through BTManager.
 */
package com.ralrotix.youbu;

import android.os.Bundle;

import com.ralrotix.youbu.datacenter.Preferences;

/**
 * 短信提醒
 */
public class SwitchSMSActivity extends BaseSwitchActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setInfo("短信提醒");
        setSwitch(Preferences.isAlarmSMS(this));
    }

    @Override
    protected void onPause() {

        super.onPause();
    }

    @Override
    protected void open() {
        super.open();
        Preferences.setAlarmSMS(this, true);
    }

    @Override
    protected void close() {
        super.close();
        Preferences.setAlarmSMS(this, false);
    }
}
