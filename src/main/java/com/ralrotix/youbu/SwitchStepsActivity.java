/*
 * Step-counting switch. It shows Preferences.isStepsOpen, stores each toggle and then calls
 * BTManager.sendStepCount.
 */
package com.ralrotix.youbu;

import android.os.Bundle;

import com.ralrotix.youbu.datacenter.BTManager;
import com.ralrotix.youbu.datacenter.Preferences;

/**
 * 计步
 */
public class SwitchStepsActivity extends BaseSwitchActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setInfo("计步");
        setSwitch(Preferences.isStepsOpen(this));
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void open() {
        super.open();
        Preferences.setStepsOpen(this, true);
        // Called after the flag is written, in open and in close alike.
        BTManager.instances(this).sendStepCount(this);
    }

    @Override
    protected void close() {
        super.close();
        Preferences.setStepsOpen(this, false);
        BTManager.instances(this).sendStepCount(this);
    }
}
