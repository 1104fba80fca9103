/*
 * Forwards phone events to the paired Bluetooth device by writing to a fixed characteristic.
 * Missed calls and ringing are sent only when phone alerts are on in Preferences, and new messages
 * only when SMS alerts are on. Answering a call sends nothing.
 */
package com.ralrotix.youbu.service;

import android.content.Intent;
import android.os.IBinder;

import com.ralrotix.youbu.bean.BtKeys;
import com.ralrotix.youbu.datacenter.BTManager;
import com.ralrotix.youbu.datacenter.Preferences;

/**
 *  处理来电、未接电话和短信提醒
 */
public class PhoneService extends MissedCallService{

    private final String TAG = "PhoneService";

    public PhoneService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service can only be started, not bound.
        return null;
    }

    @Override
    public void missedCall(int count) {

        if(Preferences.isAlarmPhone(this)){
            // BtKeys.missedData encodes the count before the write.
            BTManager.instances(this).writeData("0000ffa1-0000-1000-8000-00805f9b34fb", BtKeys.missedData(count));
        }


    }

    @Override
    public void haveNewMmsOrSms(int count) {
        if(Preferences.isAlarmSMS(this)){
            BTManager.instances(this).writeData("0000ffa1-0000-1000-8000-00805f9b34fb", BtKeys.smsData(count));
        }

    }

    @Override
    public void ringing() {
        //来电提醒
        if(Preferences.isAlarmPhone(this)){
            BTManager.instances(this).writeData("0000ffa1-0000-1000-8000-00805f9b34fb", BtKeys.RINGING);
        }

    }

    @Override
    public void offHook() {

    }
}
