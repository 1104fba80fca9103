package com.ralrotix.base.bluetooth;

import android.bluetooth.BluetoothDevice;

/**
 * A device met while scanning.
 */
public class DeviceFoundParams {

	private final BluetoothDevice device;

	public DeviceFoundParams(BluetoothDevice device) {
		this.device = device;
	}

	public BluetoothDevice getDevice() {
		return device;
	}
}
