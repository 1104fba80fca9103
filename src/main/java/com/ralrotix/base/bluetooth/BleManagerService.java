/*
 * Android service that owns the BLE link. On creation it turns Bluetooth on, registers a private
 * receiver and connects to the address saved in Preferences. Discovery callbacks from the
 * BleService base class go through availableServices and characteristicForService, which sort what
 * the device offers into the shared CharsAndServices holder and subscribe to notifying
 * characteristics. Once the write characteristic is known, they push time and settings after a
 * delay. Incoming notifications become app broadcasts for steps, history and firmware replies.
 * Other code reaches the instance through the static field kept between onCreate and onDestroy,
 * the binder, or the write, connect and disconnect broadcasts.
 */
package com.ralrotix.base.bluetooth;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.ralrotix.base.ble.BleService;
import com.ralrotix.base.ble.ClsUtils;
import com.ralrotix.base.util.DebugLog;
import com.ralrotix.base.util.UtilBle;
import com.ralrotix.base.util.UtilSystem;
import com.ralrotix.youbu.FwUpdateActivity;
import com.ralrotix.youbu.YoubuApplication;
import com.ralrotix.youbu.bean.BtKeys;
import com.ralrotix.youbu.datacenter.BTManager;
import com.ralrotix.youbu.datacenter.Preferences;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * @Description: 用来管理整个Ble交互过程的服务，Ble交互过程就是，连接Ble - 获取提供的服务 - 获取服务的特征 - Ble的通讯
 */
public class BleManagerService extends BleService {

    private String TAG = BleManagerService.class.getSimpleName();

    public static ArrayList<String> addressList = new ArrayList<String>();
    private String address;

    /**
     * ArrayList of found BLE devices; contains() compares by device.
     */
    private ArrayList<DeviceFoundParams> mDeviceFoundParamsList = new ArrayList<DeviceFoundParams>() {
        private static final long serialVersionUID = 431367341046282026L;

        // A DeviceFoundParams counts as present when any stored entry has a non-null device equal
        // to its device, even if the params objects differ; with no device match, or for any other
        // type, it falls back to the normal equals-based lookup.
        @Override
        public boolean contains(Object object) {
            if (object instanceof DeviceFoundParams) {
                DeviceFoundParams newParams = (DeviceFoundParams) object;
                for (int i = 0; i < size(); i++) {
                    if (get(i).getDevice() != null
                            && get(i).getDevice().equals(newParams.getDevice())) {
                        return true;
                    }
                }
            }
            return super.contains(object);
        }
    };

    private final int H_WRITE_SETTTING = 1;

    private final int H_GET_SERVICE = 3;

    /**
     * Bound to the main looper, so the service query and the settings write both run on the UI
     * thread whatever thread sent the message.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {

            case H_GET_SERVICE:
                getSupportedServices();
                break;

            case H_WRITE_SETTTING:
                writeSteeing();
                break;
            default:
                break;
            }
        }
    };

    /**
     * Wraps one characteristic query so that onMainGetCharForService can post it and
     * getCharacteristicsForService runs on the main thread.
     */
    class QueryChars implements Runnable {

        private BluetoothGattService serivce;

        public QueryChars(BluetoothGattService service) {
            serivce = service;
        }

        @Override
        public void run() {
            getCharacteristicsForService(serivce);
        }

    }

    /**
     * 服务是否实例化 . 注销会将此服务实例置为空
     */
    public static boolean isNull() {
        // The static instance is set in onCreate and cleared in onDestroy, so this is true before
        // the first creation and after each destruction.
        return bleManagerService == null;
    }

    public static boolean isBleConnected() {
        // False when no instance exists, so callers need no null check of their own.
        return bleManagerService != null && bleManagerService.isConnected();
    }

    private boolean isUnbindBle = false;


    
    /**
     * Teardown order: forget scanned devices, let the base class release the link, set the flag,
     * then stopSelf; bond removal, receiver unregistering and adapter shutdown happen later in
     * onDestroy, not here.
     */
    @Override
    public void unbindBle() {
        mDeviceFoundParamsList.clear();
        super.unbindBle();
        isUnbindBle = true;
        stopSelf();
    }

    public static void ubind() {
        // With no running service there is nothing to stop, so the app state is only forced to
        // BLE_STATE_NO_BOND.
        if (bleManagerService == null) {
            // 确保状态是未开启
            YoubuApplication.getYoubuContext().setBleState(YoubuApplication.BLE_STATE_NO_BOND);
            return;
        }
        bleManagerService.unbindBle();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Each start request reconnects to the saved address; on the first startService both
        // onCreate and this method run, so a connection is requested twice for the same address.
        connectDef();
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The adapter is turned on first if it is off, then the instance is published for the
        // static helpers.
        if (!UtilBle.isEnabled()) {
            UtilBle.enable();
        }
        bleManagerService = this;
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ACTION_WRITE_CHARACTERISTIC);
        intentFilter.addAction(ACTION_CONNECT_DEFAULT);
        intentFilter.addAction(ACTION_DISCONNECT_BLE);
        // From API 33 a dynamically registered receiver must state whether it is exported;
        // RECEIVER_NOT_EXPORTED limits it to broadcasts sent from this app.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(broadcastReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(broadcastReceiver, intentFilter);
        }
        DebugLog.logWarningOut(TAG, "BleManagerService onCreate");
        String address = Preferences.getBLeAddress(this);
        connectBle(address);
    }

    @Override
    public void onDestroy() {
        DebugLog.logWarningOut(TAG, "BleManagerService destroy");
        super.onDestroy();
        // 解绑
        String address = Preferences
                .getBLeAddress(YoubuApplication.getYoubuContext());
        if (address != null) {
            // Removes the bond for the saved address so the device is not left paired once the
            // service is gone.
            ClsUtils.removeBond(address);
        }
        unregisterReceiver(broadcastReceiver);
        // Cleared before the destroy broadcast, so listeners reacting to
        // ACTION_BLE_SERVICE_ON_DESTROY already see isNull() return true.
        bleManagerService = null;
        Intent intent = new Intent(ACTION_BLE_SERVICE_ON_DESTROY);
        sendBroadcast(intent);
        UtilBle.disable();
        // After the adapter is turned off, the app state depends on whether an address is saved:
        // none gives BLE_STATE_NO_BOND, otherwise BLE_STATE_ON_SCANNING.
        if (TextUtils.isEmpty(Preferences.getBLeAddress(this))) {
            YoubuApplication.getYoubuContext().setBleState(YoubuApplication.BLE_STATE_NO_BOND);
        } else {
            YoubuApplication.getYoubuContext().setBleState(YoubuApplication.BLE_STATE_ON_SCANNING);
        }
    }

    /**
     * Synchronized so a start request and a CONNECT_DEFAULT broadcast cannot enter at the same
     * time; a null saved address means no connection is tried.
     */
    public synchronized void connectDef() {
        String address = Preferences.getBLeAddress(this);
        if (address != null) {
            connectBle(address);
        }
    }

    @Override
    public void deviceConnected(BluetoothGatt gatt, BluetoothDevice device) {
        super.deviceConnected(gatt, device);
        DebugLog.logWarningOut("TAG", "device connected. uuids:" + device.getUuids());
    }

    @Override
    public void availableServices(BluetoothGatt gatt, BluetoothDevice device,
            List<BluetoothGattService> services) {
        super.availableServices(gatt, device, services);
        // 获取服务
        List<BluetoothGattService> bluetoothGattServices = mBleWrapper.getCachedServices();
        if (bluetoothGattServices != null) {
            for (int i = 0; i < bluetoothGattServices.size(); i++) {
                BluetoothGattService bluetoothGattService = bluetoothGattServices.get(i);
                DebugLog.logWarningOut(TAG, "service: " + bluetoothGattService.getUuid() + " "
                        + Long.toHexString(uuidTimestamp(bluetoothGattService.getUuid())));
                boolean isUpdateService = CharsAndServices.instance().saveService(
                        bluetoothGattService);
                if (isUpdateService) {
                    onMainGetCharForService(bluetoothGattService);
                }
            }
        }
    }

    public void onMainGetCharForService(BluetoothGattService bluetoothGattService) {
        handler.post(new QueryChars(bluetoothGattService));
    }

    public long uuidTimestamp(UUID uuid) {
        // UUID.timestamp() throws for any UUID that is not version 1, so other versions yield 0.
        // For 0000ffa1-0000-1000-8000-00805f9b34fb the version is 1, and the 60-bit timestamp is
        // built from time_hi 0x000, time_mid 0x0000 and time_low 0x0000ffa1, giving 0xffa1, the
        // short form printed in the logs.
        if (uuid.version() != 1)
            return 0;
        return uuid.timestamp();
    }

    @Override
    public void characteristicForService(BluetoothGatt gatt, BluetoothDevice device,
            BluetoothGattService service, List<BluetoothGattCharacteristic> chars) {
        super.characteristicForService(gatt, device, service, chars);
        CharsAndServices charsAndServices = CharsAndServices.instance();
        for (int i = 0; i < chars.size(); i++) {
            BluetoothGattCharacteristic characteristic = chars.get(i);
            // saveChars returns true for the version, update and notify characteristics, and those
            // are subscribed; the write and time characteristics are only stored.
            boolean saved = charsAndServices.saveChars(characteristic);
            if (saved) {
                startNotify(characteristic);
            }
            DebugLog.logWarningOut(TAG, "Characteristic For Service: " + characteristic.getUuid()
                    + " " + Long.toHexString(uuidTimestamp(characteristic.getUuid())));
        }
        // This runs once per service whose characteristics arrive, so each such call made after
        // the write characteristic is known queues another H_WRITE_SETTTING two seconds later.
        if (charsAndServices.getWriteChars() != null) {
            handler.sendEmptyMessageDelayed(H_WRITE_SETTTING, 2000);
        }
    }

    /**
     * Sends the time at once, the step count after 100 ms and the long-time setting after 200 ms,
     * all on the main handler, so the three writes go out in that fixed order with a gap between
     * them.
     */
    private void writeSteeing() {
        DebugLog.logWarningOut(TAG, "write setting");
        BTManager.instances(this).sendTime();
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                BTManager.instances(BleManagerService.this).sendStepCount(BleManagerService.this);
            }
        }, 100);
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                BTManager.instances(BleManagerService.this)
                        .sendLongTimeSetting(BleManagerService.this);
            }
        }, 200);

    }

    public void startNotify(BluetoothGattCharacteristic characteristic) {
        // A null argument is ignored, which covers roles in CharsAndServices that have not been
        // filled yet.
        if (characteristic != null) {
            mBleWrapper.setNotificationForCharacteristic(characteristic, true);
            DebugLog.logWarningOut(TAG, "start notify " + characteristic.getUuid());
        }
    }

    public static void testStartNotif(BluetoothGattCharacteristic ch) {
        // Does nothing when the service is not running or the characteristic is null.
        if (bleManagerService != null && ch != null) {
            bleManagerService.startNotify(ch);
        }
    }

    public void stopNotify(BluetoothGattCharacteristic characteristic) {
        mBleWrapper.setNotificationForCharacteristic(characteristic, false);
        DebugLog.logWarningOut(TAG, "stop notify" + characteristic.getUuid());
    }

    public ArrayList<DeviceFoundParams> getDeviceFoundParamsList() {
        // Returns the live list itself, so changes made by callers show up here, and unbindBle
        // empties it for everyone.
        return mDeviceFoundParamsList;
    }

    private BleBinder bleBinder = new BleBinder();

    private static BleManagerService bleManagerService;

    /**
     * Handed to bound clients; it gives them the service object itself, and onBind returns the
     * same binder to every client.
     */
    public class BleBinder extends Binder {
        public BleManagerService getBleService() {
            return BleManagerService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return bleBinder;
    }

    @Override
    public void failedWrite(BluetoothGatt gatt, BluetoothDevice device,
            BluetoothGattService service, BluetoothGattCharacteristic chars, String description) {
        // Failed and successful writes both become app broadcasts carrying the characteristic UUID
        // string and the characteristic's current value.
        Intent intent = new Intent(ACTION_FW_FAILED_WRITE);
        intent.putExtra(PARAM_CHARACTERISTIC_UUID, chars.getUuid().toString());
        intent.putExtra(PARAM_CH_DATA, chars.getValue());
        sendBroadcast(intent);
    }

    @Override
    public void successfulWrite(BluetoothGatt gatt, BluetoothDevice device,
            BluetoothGattService service, BluetoothGattCharacteristic chars, String description) {
        Intent intent = new Intent(ACTION_FW_SUCCESSFUL_WRITE);
        intent.putExtra(PARAM_CHARACTERISTIC_UUID, chars.getUuid().toString());
        intent.putExtra(PARAM_CH_DATA, chars.getValue());
        sendBroadcast(intent);
        DebugLog
                .logWarningOut(TAG, "successfulWrite:"
                        + Long.toHexString(uuidTimestamp(chars.getUuid())));
    }

    @Override
    public void newValueForCharacteristic(BluetoothGatt gatt, BluetoothDevice device,
            BluetoothGattService service, BluetoothGattCharacteristic ch) {
        DebugLog.logWarningOut(TAG, "--------------");
        // The update characteristic only feeds the next firmware block to FwUpdateActivity; for
        // any other characteristic the version, notify and raw-length steps below each run
        // independently.
        CharsAndServices charsAndServices = CharsAndServices.instance();
        BluetoothGattCharacteristic updateChars = charsAndServices.getUpdateChars();
        if (updateChars != null && ch.equals(updateChars)) {
            FwUpdateActivity.sendNextBlock(ch.getValue());
        } else {
            BluetoothGattCharacteristic versionChars = charsAndServices.getVersionChars();
            if (versionChars != null && ch.equals(versionChars)) {
                Intent intent = new Intent(ACTION_FW_NEW_VALUE);
                intent.putExtra(PARAM_CH_DATA, ch.getValue());
                intent.putExtra(PARAM_CHARACTERISTIC_UUID, ch.getUuid().toString());
                sendBroadcast(intent);
            }
            BluetoothGattCharacteristic notifyChars = charsAndServices.getNotifyChars();
            // equals(null) is false, so nothing is parsed before the notify characteristic has
            // been stored.
            if (ch.equals(notifyChars)) {
                byte[] value = ch.getValue();
                // 'S': step count notification
                if (value.length > 0 && 83 == value[0]) {
                    // A 3-byte frame carries the count in bytes 1 and 2. For example, {83, 0x01,
                    // 0x2C} gives steps {0x01, 0x2C}, logged as 0x2C + 0x01*256 = 300.
                    if (value.length == 3) {
                        byte[] steps = new byte[2];
                        System.arraycopy(value, 1, steps, 0, 2);
                        updateSteps(steps);
                        // The logged sum uses signed bytes, so a low byte of 0x90 adds -112; the
                        // stored count comes from UtilSystem.bytesToInt instead.
                        DebugLog.logWarningOut(TAG, "steps:" + (steps[1] + steps[0] * 256));
                    } else if (value.length >= 5 && value[1] == value[3] && value[2] == value[4]) {
                        byte[] steps = new byte[2];
                        System.arraycopy(value, 1, steps, 0, 2);
                        updateSteps(steps);
                        DebugLog.logWarningOut(TAG, "steps:" + (steps[1] + steps[0] * 256));
                    } else {
                        DebugLog.show(this, "数据校验错误");
                    }
                // 'H': history data
                } else if (value.length > 0 && 72 == value[0]) {
                    // The whole frame, including the leading 'H', is broadcast without parsing.
                    onHistoryUpdate(value);
                }
            }
            // This length log runs for every characteristic except the update one, whether it was
            // recognised or not.
            byte[] rawValue = ch.getValue();
            UUID uuid = ch.getUuid();
            long timeStamp = uuidTimestamp(uuid);
            DebugLog.logWarningOut(TAG, Long.toHexString(timeStamp) + " rawValue Length:"
                    + rawValue.length);
        }
    }

    /**
     * Converts the two count bytes with UtilSystem.bytesToInt, saves the result as today's step
     * count in Preferences, then broadcasts it under PARAM_STEPS_COUNT.
     */
    public void updateSteps(byte[] steps) {
        DebugLog.logWarningOut(TAG, "steps count:" + UtilSystem.bytesToInt(steps));
        int stepCount = UtilSystem.bytesToInt(steps);
        Preferences.setTodayStepCount(this, stepCount);
        Intent intent = new Intent(ACTION_STEPS_UPDATE);
        intent.putExtra(PARAM_STEPS_COUNT, stepCount);
        sendBroadcast(intent);
    }

    public void onHistoryUpdate(byte[] datas) {
        Intent intent = new Intent(ACTION_HISTORY_UPDATE);
        intent.putExtra(PARAM_HISTORY_DATA, datas);
        sendBroadcast(intent);
    }

    @Override
    public void deviceDisconnected(BluetoothGatt gatt, BluetoothDevice device) {
        super.deviceDisconnected(gatt, device);
    }

    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (ACTION_WRITE_CHARACTERISTIC.equals(intent.getAction())) {
                // The UUID extra picks the stored characteristic: the ffa1 and ffa2 strings map to
                // the write and time characteristics, and the BtKeys update and version UUIDs map
                // to those characteristics and first enable their notifications. An unknown UUID,
                // or a role not yet discovered, leaves charReceived null and nothing is written.
                String uuid = intent.getStringExtra(PARAM_CHARACTERISTIC_UUID);
                byte[] data = intent.getByteArrayExtra(PARAM_CH_DATA);
                BluetoothGattCharacteristic charReceived = null;
                CharsAndServices charsAndServices = CharsAndServices.instance();
                if ("0000ffa1-0000-1000-8000-00805f9b34fb".equals(uuid)) {
                    charReceived = charsAndServices.getWriteChars();
                } else if (BtKeys.UPDATE_CHAR_UUID.equals(uuid)) {
                    charReceived = charsAndServices.getUpdateChars();
                    startNotify(charReceived);
                } else if (BtKeys.VERSION_CHAR_UUID.equals(uuid)) {
                    charReceived = charsAndServices.getVersionChars();
                    startNotify(charReceived);
                } else if ("0000ffa2-0000-1000-8000-00805f9b34fb".equals(uuid)) {
                    charReceived = charsAndServices.getTimeChars();
                }
                // 普通写
                if (charReceived != null) {
                    writeDataToCharacteristic(charReceived, data);
                    // debug
                    String hexValue = " ";
                    for (int i = 0; i < data.length; i++) {
                        String temp = Long.toHexString(UtilSystem.byteToInt(data[i])) + " ";
                        if (temp.length() == 2) {
                            temp = "0" + temp;
                        }
                        hexValue += temp;
                    }
                    DebugLog.logWarningOut(TAG, "write String:" + new String(data));
                    DebugLog.logWarningOut(TAG, "write data:" + hexValue);
                }
            } else if (ACTION_CONNECT_DEFAULT.equals(intent.getAction())) {
                connectDef();
            } else if (ACTION_DISCONNECT_BLE.equals(intent.getAction())) {
                disconnectBle();
            }
        }
    };

    /**
     * Intent extra keys shared by the broadcasts this service sends and receives.
     */
    public static final String PARAM_HISTORY_DATA = "PARAM_HISTORY_DATA";

    public static final String PARAM_CH_DATA = "PARAM_CH_DATA";

    public static final String PARAM_STEPS_COUNT = "PARAM_STEPS_COUNT";

    public static final String PARAM_CHARACTERISTIC_UUID = "PARAM_CHARACTERISTIC_UUID";

    /**
     * The history, firmware write, firmware new value, steps and on-destroy actions are sent by
     * this service; the write, connect-default and disconnect actions are the ones its receiver
     * listens for.
     */
    public static final String ACTION_HISTORY_UPDATE = "com.ralrotix.youbu.action.ble.HISTORY_UPDATE";

    public static final String ACTION_FW_SUCCESSFUL_WRITE = "com.ralrotix.youbu.action.ble.FW_SUCCESSFUL_WRITE";

    public static final String ACTION_FW_FAILED_WRITE = "com.ralrotix.youbu.action.ble.FW_FAILED_WRIT";

    public static final String ACTION_FW_NEW_VALUE = "com.ralrotix.youbu.action.ble.FW_NEW_VALUE";

    public static final String ACTION_FW_SEND_NEXT = "com.ralrotix.youbu.action.ble.FW_SEND_NEXT";

    public static final String ACTION_WRITE_CHARACTERISTIC = "com.ralrotix.youbu.action.ble.WRITE_CHARACTERISTIC";

    public static final String ACTION_CONNECT_DEFAULT = "com.ralrotix.youbu.action.ble.CONNECT_DEFAULT";

    public static final String ACTION_DISCONNECT_BLE = "com.ralrotix.youbu.action.ble.DISCONNECT_BLE";

    public static final String ACTION_STEPS_UPDATE = "com.ralrotix.youbu.action.ble.STEPS_UPDATE";

    public static final String ACTION_DEVICE_FINED = "com.ralrotix.youbu.action.ble.DEVICE_FINED";

    public static final String ACTION_BLE_SERVICE_ON_DESTROY = "com.ralrotix.youbu.action.BLE_SERVICE_ON_DESTROY";

    public static void fwWriteData(byte[] data) {
        // Static firmware write path: puts data into the update characteristic's value and writes
        // it through the running instance; with no instance the data is dropped.
        if (bleManagerService != null) {
            BluetoothGattCharacteristic gattCharacteristic = CharsAndServices.instance()
                    .getUpdateChars();
            gattCharacteristic.setValue(data);
            bleManagerService.writeCharacteristic(gattCharacteristic);
        }
    }

    /**
     * Callback set with the same signatures as the write-result and new-value hooks this service
     * overrides.
     */
    public interface DataUpdateListener {

        public void failedWrite(BluetoothGatt bluetoothGatt, BluetoothDevice device,
                BluetoothGattService service, BluetoothGattCharacteristic ch, String errorMessage);

        public void successfulWrite(BluetoothGatt bluetoothGatt, BluetoothDevice device,
                BluetoothGattService service, BluetoothGattCharacteristic ch, String errorMessage);

        public void newValueForCharacteristic(BluetoothGatt bluetoothGatt,
                BluetoothDevice device, BluetoothGattService service,
                BluetoothGattCharacteristic ch);
    }

}
