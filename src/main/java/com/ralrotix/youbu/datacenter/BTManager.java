/*
 * Turns band operations into Android messages. Scanning starts DeviceService. Every other command
 * encodes a BtKeys payload and passes it to writeData, which broadcasts it with the target
 * characteristic named by UUID. The one shared instance holds the application context, so it may
 * outlive the screen that first asked for it.
 */
package com.ralrotix.youbu.datacenter;

import android.content.Context;
import android.content.Intent;

import com.ralrotix.base.bluetooth.BleManagerService;
import com.ralrotix.base.bluetooth.DeviceService;
import com.ralrotix.youbu.bean.BtKeys;

import java.util.Calendar;

/**
 * 手环命令：each command is a broadcast that BleManagerService writes to the band (and that
 * UpdateHistoryService watches); scanning goes through DeviceService.
 */
public class BTManager {

    private static BTManager btManager;
    private final Context context;

    /**
     * Lazy, synchronized singleton: the context of the first call is reduced to its application
     * context, and the contexts of later calls are ignored.
     */
    public static synchronized BTManager instances(Context context) {
        if (btManager == null) {
            btManager = new BTManager(context.getApplicationContext());
        }
        return btManager;
    }

    private BTManager(Context context) {
        this.context = context;
    }

    public void startScanning() {
        Intent intent = new Intent(context, DeviceService.class);
        intent.putExtra(DeviceService.PARAMS_START_SCANNING, true);
        context.startService(intent);
    }

    public boolean isConnected() {
        return BleManagerService.isBleConnected();
    }

    public void requestSteps() {
        writeData(BtKeys.WRITE_CHAR_UUID, BtKeys.REQUEST_STEPS);
    }

    public void sendTime() {
        writeData(BtKeys.TIME_CHAR_UUID, BtKeys.timeData(Calendar.getInstance()));
    }

    /**
     * Sends the switch as it is currently saved, so the preference must be changed before this is
     * called.
     */
    public void sendStepCount(Context context) {
        writeData(BtKeys.WRITE_CHAR_UUID, BtKeys.stepCountData(Preferences.isStepsOpen(context)));
    }

    public void sendLongTimeSetting(Context context) {
        writeData(BtKeys.WRITE_CHAR_UUID, BtKeys.longTimeData(Preferences.isLongTimeOpen(context)));
    }

    public void readHistory(byte day, byte hour, byte minute) {
        writeData(BtKeys.WRITE_CHAR_UUID, BtKeys.historyData(day, hour, minute));
    }

    public void sendToA() {
        writeData(BtKeys.WRITE_CHAR_UUID, BtKeys.TO_A);
    }

    /**
     * Does not check isConnected and gets no reply; delivery is left to whatever receives
     * ACTION_WRITE_CHARACTERISTIC.
     */
    public void writeData(String uuid, byte[] data) {
        Intent intent = new Intent(BleManagerService.ACTION_WRITE_CHARACTERISTIC);
        intent.putExtra(BleManagerService.PARAM_CHARACTERISTIC_UUID, uuid);
        intent.putExtra(BleManagerService.PARAM_CH_DATA, data);
        context.sendBroadcast(intent);
    }
}
