package com.ralrotix.base.ble;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;

import java.util.List;

/**
 * What a BleWrapper reports: the link, the services and characteristics found, values read or
 * notified, writes and RSSI.
 */
public interface BleWrapperCallbacks {

	void deviceFound(BluetoothDevice device, int rssi, byte[] scanRecord);

	void deviceConnected(BluetoothGatt gatt, BluetoothDevice device);

	void deviceDisconnected(BluetoothGatt gatt, BluetoothDevice device);

	void availableServices(BluetoothGatt gatt, BluetoothDevice device, List<BluetoothGattService> services);

	void characteristicForService(BluetoothGatt gatt, BluetoothDevice device, BluetoothGattService service,
			List<BluetoothGattCharacteristic> chars);

	void characteristicsDetails(BluetoothGatt gatt, BluetoothDevice device, BluetoothGattService service,
			BluetoothGattCharacteristic characteristic);

	void newValueForCharacteristic(BluetoothGatt gatt, BluetoothDevice device, BluetoothGattService service,
			BluetoothGattCharacteristic ch);

	void gotNotification(BluetoothGatt gatt, BluetoothDevice device, BluetoothGattService service,
			BluetoothGattCharacteristic characteristic);

	void successfulWrite(BluetoothGatt gatt, BluetoothDevice device, BluetoothGattService service,
			BluetoothGattCharacteristic ch, String description);

	void failedWrite(BluetoothGatt gatt, BluetoothDevice device, BluetoothGattService service,
			BluetoothGattCharacteristic ch, String description);

	void newRssiAvailable(BluetoothGatt gatt, BluetoothDevice device, int rssi);
}
