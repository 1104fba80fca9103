/*
 * Runs as a foreground service that searches for one Bluetooth LE device and hands a found device
 * to BleManagerService. A search starts from onStartCommand when PARAMS_START_SCANNING is true, or
 * from a local ACTION_START_SCANNING broadcast. findDevice sets deviceFindState to DEVICE_ON_FIND,
 * and startLeScan and the runnable then repeat timed scans until leScanCallback accepts a device.
 * A device matches the saved address, or when no address is saved, one of the names in deviceArr.
 * On a match the address is saved and BleManagerService is started, and each state change is
 * broadcast with ACTION_SCAN_STATE_CHANGE.
 */
package com.ralrotix.base.bluetooth;

import android.app.Notification;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.text.TextUtils;

import com.ralrotix.base.util.O;
import com.ralrotix.base.util.UtilBle;
import com.ralrotix.youbu.R;
import com.ralrotix.youbu.YoubuApplication;
import com.ralrotix.youbu.datacenter.Preferences;

public class DeviceService extends Service {

	private final String TAG = "DeviceService";

	private static final int NOTIFICATION_ID = 1;

	//广播
	public static final String ACTION_START_SCANNING = "com.ralrotix.youbu.action.BLE_START_SCANNING";
	public static final String ACTION_STOP_SCANNING = "com.ralrotix.youbu.action.BLE_STOP_SCANNING";
	public static final String ACTION_BLE_UNBUNDING = "com.ralrotix.youbu.action.BLE_UNBUNDING";

	//发送的广播
	public static final String ACTION_DEVICE_FOUND = "com.ralrotix.youbu.action.BLE_DEVICE_FOUND";
	/**
	 * Sent by findDevice on every call made before a device is found, including calls made while a
	 * search is already running.
	 */
	public static final String ACTION_DEVICE_ON_FIND = "com.ralrotix.youbu.action.BLE_DEVICE_ON_FIND";
    /**
     * Carries VALUE_SCAN_STATE, set to DEVICE_NO_FIND, DEVICE_ON_FIND or DEVICE_FOUND.
     */
    public static final String ACTION_SCAN_STATE_CHANGE = "com.ralrotix.youbu.action.BLE_SCAN_STATE_CHANGE";

	//广播传送的参数
	public static final String VALUE_DEVICE_ADDRESS = "VALUE_DEVICE_ADDRESS";
    public static final String VALUE_SCAN_STATE = "VALUE_SCAN_STATE";

	//intent传给本service的参数
	public static final String PARAMS_DEFAULT_ADDRESS = "PARAMS_DEFAULT_ADDRESS";
    /**
     * Boolean extra read by onStartCommand; when it is absent it counts as false, and the service
     * starts without scanning.
     */
    public static final String PARAMS_START_SCANNING = "PARAMS_START_SCANNING";

    //查找设备停止间隔
    public static final int STOP_INTERVAL = 10000;

    //设备查找的状态，未查找，正在查找，查到
    public static final int DEVICE_NO_FIND = 0;
    public static final int DEVICE_ON_FIND = 1;
    public static final int DEVICE_FOUND = 2;

	private BluetoothAdapter bluetoothAdapter;

	/** 配置好的蓝牙地址，如果为空则根据 deviceArr 中的设备名查找设备  */
	private String defAddress;

	//默认设备的信息
    private String[] deviceArr = new String[]{"YOU", "YOU_A", "YOU_UP"};

    /**
     * Only DEVICE_ON_FIND keeps the scan cycle going; with any other value the pending runnable
     * does nothing when it runs.
     */
    private int deviceFindState = DEVICE_NO_FIND;
    /**
     * True only between a startLeScan that returned true and the next stopLeScan; the runnable
     * uses it to choose between stopping and starting a scan.
     */
    private boolean isOnScanning = false;

	protected Handler handler;
	/**
	 * Scan cycle while state is DEVICE_ON_FIND: scan for STOP_INTERVAL (10 s), stop, wait 1 s,
	 * then scan again. If startLeScan fails or BleManagerService still runs, isOnScanning stays false
	 * and this retries after 1 s.
	 */
	private Runnable runnable = new Runnable() {
		@Override
		public void run() {
			//如果查到设备，则不需要停止查找设备
			if (deviceFindState == DEVICE_ON_FIND) {
				if (isOnScanning) {
					stopLeScan();
					handler.postDelayed(this, 1000);
				} else {
					startLeScan();
				}
			}
		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		O.o(TAG, "onCreate()");
		super.onCreate();
		// Bound to the main looper, so the runnable's delayed posts always run on the main thread.
		handler = new Handler(Looper.getMainLooper());
		bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(ACTION_START_SCANNING);
		intentFilter.addAction(ACTION_STOP_SCANNING);
		intentFilter.addAction(ACTION_BLE_UNBUNDING);
		// From API 33 (TIRAMISU) the receiver is registered with RECEIVER_NOT_EXPORTED, so other
		// apps cannot send it these actions.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(broadcastReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(broadcastReceiver, intentFilter);
		}

		Notification.Builder builder = new Notification.Builder(this);
		builder.setSmallIcon(R.drawable.icon_28);
		builder.setTicker("悠步运动正在启动");
		builder.setContentTitle("悠步运动");
		builder.setContentText("悠步运动陪伴你每一天");
		Notification notification = builder.build();
		startForeground(NOTIFICATION_ID, notification);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
            boolean isStartScanning = intent.getBooleanExtra(PARAMS_START_SCANNING, false);
            if (isStartScanning) {
                findDevice();
            }
		}
		// START_STICKY lets the system restart the service with a null intent; the null check
		// above then skips scanning.
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		O.o(TAG, "onDestroy()");
		super.onDestroy();
		unregisterReceiver(broadcastReceiver);
		// Removing the runnable stops a pending scan cycle from starting a new scan after the
		// service is destroyed.
		handler.removeCallbacks(runnable);
		stopForeground(true);
		System.exit(0);
	}

	private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			DeviceService.this.onReceive(context, intent);
		}
	};

	protected void onReceive(Context context, Intent intent) {
		O.o(TAG, "onReceive() action: " + intent.getAction());
		if (ACTION_START_SCANNING.equals(intent.getAction())) {
			findDevice();
		} else if (ACTION_STOP_SCANNING.equals(intent.getAction())) {
			stopScanning();
		} else if (ACTION_BLE_UNBUNDING.equals(intent.getAction())) {
			// Unbinding stops the search and removes the saved address, so the next findDevice
			// matches devices by name again.
			stopScanning();
			Preferences.removeBleAddress(this);
			BleManagerService.ubind();
		}
	}

	public void findDevice() {
		// An empty or missing saved address makes checkDevice match devices by name through
		// deviceArr.
		defAddress = Preferences.getBLeAddress(this);
		findDevice(defAddress);
	}

	public void findDevice(String address) {
		O.o(TAG, "findDevice() address:" + address + " deviceFindState:" + deviceFindState);
		if (deviceFindState != DEVICE_FOUND) {
			Intent intent = new Intent(ACTION_DEVICE_ON_FIND);
			sendBroadcast(intent);
		}

		// Only a change into DEVICE_ON_FIND starts a scan cycle; a call made while searching
		// starts no second cycle, and findDevice(String) then does not apply the new address.
		if (deviceFindState != DEVICE_ON_FIND) {
			deviceFindState = DEVICE_ON_FIND;
            broadcastScanState(deviceFindState);
			defAddress = address;
			startScanning();
		} else {
			O.e(TAG, "已经在查找设备");
			setOnScanningState();
		}
	}

	private void setOnScanningState() {
		// The app-wide BLE state is changed only while BleManagerService.isNull() returns true.
		if (BleManagerService.isNull()) {
			YoubuApplication.getYoubuContext().setBleState(YoubuApplication.BLE_STATE_ON_SCANNING);
		}
	}

	private void startScanning() {
		setOnScanningState();
		// Clearing any pending runnable first keeps one delayed post at most, because startLeScan
		// posts a new one.
		handler.removeCallbacks(runnable);
		startLeScan();
	}

	private void startLeScan() {
		// Bluetooth is enabled when it is off, and the scan is still tried right away; if that
		// fails, the one-second retry below tries again.
		if (!UtilBle.isEnabled()) {
			UtilBle.enable();
		}
		if (!isOnScanning) {
			// Scans only while BleManagerService.isNull(). Otherwise the runnable tries again after
			// 1 s, so the scan starts once the manager service has stopped.
			if (BleManagerService.isNull()) {
				boolean started = bluetoothAdapter.startLeScan(leScanCallback);
                if (started) {
                    isOnScanning = true;
                    // Example cycle: the scan runs from 0 s to 10 s, the runnable stops it and
                    // waits until 11 s, and then the runnable starts the next scan.
                    handler.postDelayed(runnable, STOP_INTERVAL);
                } else {
                    isOnScanning = false;
                    handler.postDelayed(runnable, 1000);
                }
			} else {
				O.e(TAG, "BleManagerService.isNul == false");
				//未保存蓝牙地址时停止BleManagerService
				if(TextUtils.isEmpty(Preferences.getBLeAddress(this))){
					Intent intent = new Intent(this, BleManagerService.class);
					stopService(intent);
				}
				handler.postDelayed(runnable, 1000);
			}
		}
	}

	private void stopLeScan() {
		// The flag is cleared first so that the runnable's next run starts a scan instead of
		// stopping one.
		isOnScanning = false;
		bluetoothAdapter.stopLeScan(leScanCallback);
	}

	/*********************** 广播信息 *********************/
    private void broadcastScanState(int scanState) {
        Intent intent = new Intent(ACTION_SCAN_STATE_CHANGE);
        intent.putExtra(VALUE_SCAN_STATE, scanState);
        sendBroadcast(intent);
    }
	/*****************************************************/

	private BluetoothAdapter.LeScanCallback leScanCallback = new BluetoothAdapter.LeScanCallback() {
		@Override
		public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
			O.o(TAG, "device name:" + device.getName() + " device address:" + device.getAddress());
			if (checkDevice(device)) {
				//信号稳定性
				if (rssi > -95) {
					onDeviceFound(device);
				}
			}
		}
	};

	public void onDeviceFound(BluetoothDevice device) {
		O.o(TAG, "onDeviceFound() device address:" + device.getAddress());
		// stopScanning below sets the state back to DEVICE_NO_FIND and broadcasts it, so listeners
		// get DEVICE_FOUND first and then DEVICE_NO_FIND.
		deviceFindState = DEVICE_FOUND;
		broadcastScanState(deviceFindState);
		stopScanning();
		// The address is saved before BleManagerService starts, and later findDevice calls then
		// match this device by address only.
		Preferences.setBLeAddress(this, device.getAddress());
		Intent intent = new Intent(this, BleManagerService.class);
		startService(intent);

		Intent foundIntent = new Intent(ACTION_DEVICE_FOUND);
		foundIntent.putExtra(VALUE_DEVICE_ADDRESS, device.getAddress());
		sendBroadcast(foundIntent);
	}

	private boolean checkDevice(BluetoothDevice device) {
		// Name matching is exact and case-sensitive; a device with a null name never matches,
		// because equals on a list entry returns false.
		if (TextUtils.isEmpty(defAddress)) {
			String deviceName = device.getName();
			for (int i = 0; i < deviceArr.length; i++) {
				if (deviceArr[i].equals(deviceName)) {
					return true;
				}
			}
			return false;
		} else {
			// Address matching uses an exact string comparison, so the saved address must have the
			// same letter case as getAddress.
			return defAddress.equals(device.getAddress());
		}
	}

	/**
	 * Ends the cycle from any state: it stops the scan, removes the pending runnable, resets to
	 * DEVICE_NO_FIND and broadcasts that state.
	 */
	public void stopScanning() {
		stopLeScan();
		handler.removeCallbacks(runnable);
		deviceFindState = DEVICE_NO_FIND;
		broadcastScanState(deviceFindState);
	}
}
