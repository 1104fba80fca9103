package com.ralrotix.base.ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import com.ralrotix.base.util.O;

/**
 * 蓝牙配对：BluetoothDevice.removeBond is hidden, so it is called by reflection.
 */
public class ClsUtils {

	public static boolean removeBond(String address) {
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		if (adapter == null || !BluetoothAdapter.checkBluetoothAddress(address)) {
			return false;
		}
		try {
			BluetoothDevice device = adapter.getRemoteDevice(address);
			return (Boolean) BluetoothDevice.class.getMethod("removeBond").invoke(device);
		} catch (ReflectiveOperationException | RuntimeException e) {
			O.e("ClsUtils", "removeBond " + address, e);
			return false;
		}
	}
}
