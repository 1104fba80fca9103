/*
 * Process-wide holder for the GATT services and characteristics that the BLE service looks up by
 * role. saveService and saveChars sort what discovery finds by UUID, store it in the matching
 * field and return whether the caller should go on, either by querying characteristics or by
 * enabling notifications. A later match overwrites the earlier one. Short ffa* IDs are compared
 * through uuidTimestamp, while the firmware entries are compared as full UUID strings.
 */
package com.ralrotix.base.bluetooth;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;

import com.ralrotix.youbu.bean.BtKeys;

import java.util.UUID;

/**
 * 
 * @ClassName: CharsAndServices
 * @Description: 存储Services和Characteristic服务端ID标识的唯一类
 */
public class CharsAndServices {

    private static CharsAndServices charsAndServices;

    // 升级的服务提供者
    private BluetoothGattService updateService;

    // 获取信息的服务提供者
    private BluetoothGattService infoService;

    // 写的Chars
    private BluetoothGattCharacteristic writeChars;

    // 通知的Chars
    private BluetoothGattCharacteristic notifyChars;

    // 升级版本的Chars
    private BluetoothGattCharacteristic versionChars;

    // 更新数据的Chars
    private BluetoothGattCharacteristic updateChars;
    private BluetoothGattCharacteristic timeChars;

    private BluetoothGattCharacteristic weatherChars;

    private CharsAndServices() {

    }

    public BluetoothGattCharacteristic getWeatherChars() {
        return weatherChars;
    }

    public void setWeatherChars(BluetoothGattCharacteristic weatherChars) {
        this.weatherChars = weatherChars;
    }

    public static CharsAndServices instance() {
        // Creates the single shared instance on first call and never resets it, so roles found for
        // one device stay until the next discovery overwrites them.
        if (charsAndServices == null) {
            charsAndServices = new CharsAndServices();
        }
        return charsAndServices;
    }

    public BluetoothGattService getInfoService() {
        return infoService;
    }

    public void setInfoService(BluetoothGattService infoService) {
        this.infoService = infoService;
    }

    public BluetoothGattService getUpdateService() {
        return updateService;
    }

    public void setUpdateService(BluetoothGattService updateService) {
        this.updateService = updateService;
    }

    public BluetoothGattCharacteristic getWriteChars() {
        return writeChars;
    }

    public void setWriteChars(BluetoothGattCharacteristic writeChars) {
        this.writeChars = writeChars;
    }

    public BluetoothGattCharacteristic getNotifyChars() {
        return notifyChars;
    }

    public void setNotifyChars(BluetoothGattCharacteristic notifyChars) {
        this.notifyChars = notifyChars;
    }

    public BluetoothGattCharacteristic getVersionChars() {
        return versionChars;
    }

    public void setVersionChars(BluetoothGattCharacteristic versionChars) {
        this.versionChars = versionChars;
    }

    public BluetoothGattCharacteristic getUpdateChars() {
        return updateChars;
    }

    public void setUpdateChars(BluetoothGattCharacteristic updateChars) {
        this.updateChars = updateChars;
    }

    public BluetoothGattCharacteristic getTimeChars() {
        return timeChars;
    }

    public void setTimeChars(BluetoothGattCharacteristic timeChars) {
        this.timeChars = timeChars;
    }

    public boolean saveService(BluetoothGattService service) {

        boolean isUpdateService = true;

        // The update service is matched by its full UUID string and the info service by
        // uuidTimestamp; for example, 0000ffa0-0000-1000-8000-00805f9b34fb gives 0xffa0. Any other
        // service returns false, so no characteristic query is made for it.
        if ("f000ffc0-0451-4000-b000-000000000000".equals(service.getUuid().toString())) {
            updateService = service;
        } else if (uuidTimestamp(service.getUuid()) == 0xffa0) {
            infoService = service;
        } else {
            isUpdateService = false;
        }
        return isUpdateService;
    }

    public boolean saveChars(BluetoothGattCharacteristic characteristic) {

        boolean notification = true;

        // Returns true only for characteristics the caller should subscribe to: version, update
        // and notify (0xffa3). Any characteristic outside the known roles is dropped and also
        // returns false.
        if (BtKeys.VERSION_CHAR_UUID.equals(characteristic.getUuid().toString())) {
            versionChars = characteristic;
        } else if (BtKeys.UPDATE_CHAR_UUID.equals(characteristic.getUuid().toString())) {
            updateChars = characteristic;
        } else if (uuidTimestamp(characteristic.getUuid()) == 0xffa3) {
            notifyChars = characteristic;
        } else {
            // write and time chars are stored but not subscribed for notifications
            if (uuidTimestamp(characteristic.getUuid()) == 0xffa1) {
                writeChars = characteristic;
            } else if (uuidTimestamp(characteristic.getUuid()) == 0xffa2) {
                timeChars = characteristic;
            }
            notification = false;
        }

        return notification;
    }

    public boolean notification(BluetoothGattCharacteristic characteristic) {
        final int charaProp = characteristic.getProperties();
        // Tests the PROPERTY_NOTIFY bit of the properties mask; for example, properties 0x12 (read
        // 0x02 | notify 0x10) gives true.
        return (charaProp & BluetoothGattCharacteristic.PROPERTY_NOTIFY) != 0;
    }

    public long uuidTimestamp(UUID uuid) {
        // Same guard as in BleManagerService: timestamp() throws for UUIDs that are not version 1,
        // so they map to 0, which matches none of the ffa* IDs.
        if (uuid.version() != 1)
            return 0;
        return uuid.timestamp();
    }
}
