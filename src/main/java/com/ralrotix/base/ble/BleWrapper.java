package com.ralrotix.base.ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Wraps BluetoothManager, BluetoothAdapter and one BluetoothGatt, and reports what the link does
 * to its BleWrapperCallbacks.
 */
public class BleWrapper {

	/** The descriptor a peripheral reads to send notifications. */
	private static final UUID CLIENT_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
	private static final long RSSI_INTERVAL = 1500;

	private final Context context;
	private BleWrapperCallbacks callbacks;
	private BluetoothManager manager;
	private BluetoothAdapter adapter;
	private BluetoothDevice device;
	private BluetoothGatt gatt;
	private String deviceAddress;
	private BluetoothGattService cachedService;
	private List<BluetoothGattService> cachedServices = new ArrayList<BluetoothGattService>();
	private boolean connected;
	private boolean rssiTimerEnabled;
	private final Handler handler = new Handler(Looper.getMainLooper());

	public BleWrapper(Context context, BleWrapperCallbacks callbacks) {
		this.context = context;
		this.callbacks = callbacks;
	}

	public boolean initialize() {
		if (manager == null) {
			manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
		}
		if (manager != null && adapter == null) {
			adapter = manager.getAdapter();
		}
		return adapter != null;
	}

	public boolean checkBleHardwareAvailable() {
		return initialize() && context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
	}

	public boolean isBtEnabled() {
		return adapter != null && adapter.isEnabled();
	}

	/**
	 * Opens a link to the address, or asks the open link to the same address to reconnect.
	 */
	public boolean connect(String address) {
		if (adapter == null || address == null) {
			return false;
		}
		if (gatt != null && address.equals(deviceAddress)) {
			return gatt.connect();
		}
		device = adapter.getRemoteDevice(address);
		gatt = device.connectGatt(context, false, gattCallback);
		deviceAddress = address;
		return gatt != null;
	}

	public void disconnect() {
		if (gatt != null) {
			gatt.disconnect();
		}
	}

	public void close() {
		stopMonitoringRssiValue();
		if (gatt != null) {
			gatt.close();
		}
		gatt = null;
		connected = false;
	}

	public void removeBleWrapperCallbacks() {
		callbacks = null;
	}

	public void startServicesDiscovery() {
		if (gatt != null) {
			gatt.discoverServices();
		}
	}

	/**
	 * Caches the services the link offers and reports them.
	 */
	public void getSupportedServices() {
		if (gatt == null) {
			return;
		}
		cachedServices = gatt.getServices();
		BleWrapperCallbacks cb = callbacks;
		if (cb != null) {
			cb.availableServices(gatt, device, cachedServices);
		}
	}

	public List<BluetoothGattService> getCachedServices() {
		return cachedServices;
	}

	public BluetoothGattService getCachedService() {
		return cachedService;
	}

	public void getCharacteristicsForService(BluetoothGattService service) {
		if (service == null) {
			return;
		}
		cachedService = service;
		BleWrapperCallbacks cb = callbacks;
		if (cb != null) {
			cb.characteristicForService(gatt, device, service, service.getCharacteristics());
		}
	}

	public void requestCharacteristicValue(BluetoothGattCharacteristic ch) {
		if (gatt != null) {
			gatt.readCharacteristic(ch);
		}
	}

	/**
	 * Reports the value the characteristic holds now.
	 */
	public void getCharacteristicValue(BluetoothGattCharacteristic ch) {
		BleWrapperCallbacks cb = callbacks;
		if (cb != null && ch != null) {
			cb.newValueForCharacteristic(gatt, device, ch.getService(), ch);
		}
	}

	public int getValueFormat(BluetoothGattCharacteristic ch) {
		byte[] value = ch.getValue();
		int length = value == null ? 0 : value.length;
		if (length == 1) {
			return BluetoothGattCharacteristic.FORMAT_UINT8;
		} else if (length == 2) {
			return BluetoothGattCharacteristic.FORMAT_UINT16;
		} else if (length == 4) {
			return BluetoothGattCharacteristic.FORMAT_UINT32;
		}
		return 0;
	}

	public void writeDataToCharacteristic(BluetoothGattCharacteristic ch, byte[] data) {
		if (gatt != null && ch != null) {
			ch.setValue(data);
			gatt.writeCharacteristic(ch);
		}
	}

	public boolean writeCharacteristic(BluetoothGattCharacteristic ch) {
		return gatt != null && ch != null && gatt.writeCharacteristic(ch);
	}

	/**
	 * Turns notifications on or off here and, through the client configuration descriptor, on the
	 * peripheral.
	 */
	public void setNotificationForCharacteristic(BluetoothGattCharacteristic ch, boolean enabled) {
		if (gatt == null || ch == null) {
			return;
		}
		gatt.setCharacteristicNotification(ch, enabled);
		BluetoothGattDescriptor descriptor = ch.getDescriptor(CLIENT_CONFIG);
		if (descriptor != null) {
			descriptor.setValue(enabled ? BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE
					: BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
			gatt.writeDescriptor(descriptor);
		}
	}

	public void readPeriodicalyRssiValue(boolean repeat) {
		rssiTimerEnabled = repeat;
		handler.removeCallbacks(readRssi);
		if (repeat) {
			handler.postDelayed(readRssi, RSSI_INTERVAL);
		}
	}

	public void startMonitoringRssiValue() {
		readPeriodicalyRssiValue(true);
	}

	public void stopMonitoringRssiValue() {
		readPeriodicalyRssiValue(false);
	}

	private final Runnable readRssi = new Runnable() {
		@Override
		public void run() {
			if (rssiTimerEnabled && connected && gatt != null) {
				gatt.readRemoteRssi();
				handler.postDelayed(this, RSSI_INTERVAL);
			}
		}
	};

	public BluetoothGatt getGatt() {
		return gatt;
	}

	public BluetoothDevice getDevice() {
		return device;
	}

	public BluetoothManager getManager() {
		return manager;
	}

	public BluetoothAdapter getAdapter() {
		return adapter;
	}

	private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {

		@Override
		public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
			BleWrapperCallbacks cb = callbacks;
			if (newState == BluetoothProfile.STATE_CONNECTED) {
				connected = true;
				if (cb != null) {
					cb.deviceConnected(gatt, device);
				}
			} else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
				connected = false;
				if (cb != null) {
					cb.deviceDisconnected(gatt, device);
				}
			}
		}

		@Override
		public void onServicesDiscovered(BluetoothGatt gatt, int status) {
			if (status == BluetoothGatt.GATT_SUCCESS) {
				getSupportedServices();
			}
		}

		@Override
		public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic ch, int status) {
			if (status == BluetoothGatt.GATT_SUCCESS) {
				getCharacteristicValue(ch);
			}
		}

		@Override
		public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic ch) {
			BleWrapperCallbacks cb = callbacks;
			if (cb != null) {
				cb.gotNotification(gatt, device, ch.getService(), ch);
			}
			getCharacteristicValue(ch);
		}

		@Override
		public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic ch, int status) {
			BleWrapperCallbacks cb = callbacks;
			if (cb == null) {
				return;
			}
			if (status == BluetoothGatt.GATT_SUCCESS) {
				cb.successfulWrite(gatt, device, ch.getService(), ch, "write ok");
			} else {
				cb.failedWrite(gatt, device, ch.getService(), ch, "write failed: " + status);
			}
		}

		@Override
		public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
			BleWrapperCallbacks cb = callbacks;
			if (cb != null && status == BluetoothGatt.GATT_SUCCESS) {
				cb.newRssiAvailable(gatt, device, rssi);
			}
		}
	};
}
