/*
 * Sedentary-reminder switch screen. It shows the stored flag from Preferences, and each toggle
 * stores the new value before BTManager.sendLongTimeSetting is called.
 */
package com.ralrotix.youbu;

import android.os.Bundle;

import com.ralrotix.youbu.datacenter.BTManager;
import com.ralrotix.youbu.datacenter.Preferences;

/**
 * 长时间坐着提醒
 */
public class SwitchLongTimeActivity extends BaseSwitchActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setInfo("久坐提醒");
        setSwitch(Preferences.isLongTimeOpen(this));

    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void open() {
        super.open();
        Preferences.setLongTimeOpen(this, true);
        // Runs after the flag is stored, in both open and close.
        BTManager.instances(this).sendLongTimeSetting(this);
    }

    @Override
    protected void close() {
        super.close();
        Preferences.setLongTimeOpen(this, false);
        BTManager.instances(this).sendLongTimeSetting(this);
    }
}
