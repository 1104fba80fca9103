/*
 * Android bound service that owns the BleWrapper and a BleConnecter, and is the wrapper's callback
 * target. onCreate registers a receiver for Bluetooth adapter and device broadcasts, builds and
 * initializes the wrapper, and hands it to the connecter, whose timer then keeps the bound address
 * connected. Connection and service-discovery callbacks are forwarded to the connecter as state
 * flags, and most other callbacks are left empty. Clients reach the service through BleBinder and
 * call its many one-line delegates to the current wrapper. reSetBleWrapper swaps in a fresh
 * wrapper and resets the connecter, so callers should not hold on to a wrapper fetched earlier.
 */
package com.ralrotix.base.ble;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.IBinder;

import com.ralrotix.base.util.O;
import com.ralrotix.youbu.datacenter.Preferences;

import java.util.ArrayList;
import java.util.List;

public class BleService extends Service implements BleWrapperCallbacks{

	private BleReceiver receiver;
	protected BleWrapper mBleWrapper = null;
	private BleConnecter bleConnecter;
	private String TAG = "BleService";
	private BleBinder bleBinder = new BleBinder();
    /**
     * Listener list kept free of duplicates by addBleWrapperCallbacks.
     */
    private ArrayList<BleWrapperCallbacks> callbacksList=new ArrayList<BleWrapperCallbacks>();
    
	/**
	 * Local binder: a client that binds gets this service object directly through getBleService.
	 */
	class BleBinder extends Binder {
		public BleService getBleService() {
			return BleService.this;
		}
	}

	@Override
	public void onCreate() {

		super.onCreate();
		
		receiver = new BleReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction(BluetoothDevice.ACTION_PAIRING_REQUEST);
		filter.addAction(BluetoothDevice.ACTION_FOUND);
		filter.addAction(BluetoothDevice.ACTION_CLASS_CHANGED);
		filter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);
		filter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECT_REQUESTED);
		filter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
		filter.addAction(BluetoothDevice.ACTION_NAME_CHANGED);
		filter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
 
		filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
		filter.addAction(BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE);
		filter.addAction(BluetoothAdapter.ACTION_REQUEST_ENABLE);
		filter.addAction(BluetoothAdapter.ACTION_SCAN_MODE_CHANGED);
		filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
		filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
		filter.addAction(BluetoothAdapter.ACTION_LOCAL_NAME_CHANGED);
		filter.addAction(BluetoothAdapter.ACTION_CONNECTION_STATE_CHANGED);
		registerReceiver(receiver, filter);
		// The service passes itself twice, as the context and as the callbacks that receive
		// connection and discovery events.
		mBleWrapper = new BleWrapper(this, this);
		mBleWrapper.initialize();
		// The connecter's timer starts in its constructor, but it stays idle until the wrapper is
		// set on the next line.
		bleConnecter=new BleConnecter();
		bleConnecter.setBleWrapper(getBleWrapper());
		if (!mBleWrapper.checkBleHardwareAvailable()) {
			O.e(TAG, "checkBleHardwareAvailable");
		}
		O.o(TAG, "BleSErvice onCreate");

	}
	/**
	 * Rebuilds the wrapper and returns the connecter to a not-connected state, then rebinds the
	 * address saved in Preferences.
	 */
	public void reSetBleWrapper(){
		O.o(TAG,"reSetBleWrapper");
		if(bleConnecter!=null){
			// Detaching first makes the connecter's timer task return early while the old wrapper
			// is torn down.
			bleConnecter.setBleWrapper(null);
		}
		if(mBleWrapper!=null){
			// The old wrapper's callbacks are removed before disconnect and close, so its teardown
			// events do not reach this service as a fresh disconnect.
			mBleWrapper.removeBleWrapperCallbacks();
			mBleWrapper.disconnect();
			mBleWrapper.close();
		}
		mBleWrapper = new BleWrapper(this, this);
		mBleWrapper.initialize();
		if(bleConnecter==null){
			bleConnecter=new BleConnecter();
		}
		bleConnecter.setBleWrapper(getBleWrapper());
		bleConnecter.setServiceFinded(false);
		// Clears onConnecting so the next timer tick can connect, and unless the address was
		// unbound it also asks the application to restart the BLE service.
		bleConnecter.setConnected(false);
		// bindAddress adopts the saved address only when the connecter holds none, so an address
		// already held is kept.
		bleConnecter.bindAddress(Preferences.getBLeAddress(this));
		// Throwing and catching a fresh exception only prints the current call stack to the log.
		try{
			throw new Exception();
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	public void onDestroy() {

		super.onDestroy();
		unregisterReceiver(receiver);
		// recycle closes the wrapper and stops the connecter's timer and pending runnables.
		bleConnecter.recycle();
	}
	public void connectBle(String address) {
		O.o(TAG,"--------------------bind:"+address);
		// The boolean result of bindAddress is dropped, so a refused bind (another address already
		// held) goes unnoticed here.
		bleConnecter.bindAddress(address);
	}
	public void unbindBle() {
		O.o(TAG,"--------------------unbindBle");
		// The catch block is always reached, so the unbind runs on every call after the stack
		// trace is printed.
		try{
			throw new Exception();
		}catch(Exception e){
			e.printStackTrace();
			bleConnecter.unbindAddress();
		}
	}
	public void disconnectBle() {
		try{
			throw new Exception();
		}catch(Exception e){
			e.printStackTrace();
			bleConnecter.disconnect();
		}
	}

	public void clossBle() {
		try{
			throw new Exception();
		}catch(Exception e){
			e.printStackTrace();
			bleConnecter.closs();
		}
	}
	
	/**
	 * Also false once three discovery requests have gone unanswered, even with the link up.
	 */
	public boolean isConnected() {
		return bleConnecter.isBleConnected();
	}

	public void stopMonitoringRssiValue() {
		mBleWrapper.stopMonitoringRssiValue();
	}

	public List<BluetoothGattService> getCachedServices() {
		return mBleWrapper.getCachedServices();
	}

 
	@Override
	public IBinder onBind(Intent intent) {

		return bleBinder;
	}

	/**
	 * Adds a listener only if an equal one is not already in the list.
	 */
	public void addBleWrapperCallbacks(BleWrapperCallbacks bleWrapperCallbacks){
		if(!callbacksList.contains(bleWrapperCallbacks))
		{
			callbacksList.add(bleWrapperCallbacks);
		}
	}
	public void removeBleWrapperCallbacks(BleWrapperCallbacks bleWrapperCallbacks){
		callbacksList.remove(bleWrapperCallbacks);
	}

	@Override
	public void failedWrite(BluetoothGatt gatt, BluetoothDevice device,
			BluetoothGattService service, BluetoothGattCharacteristic ch,
			String description) {
	}

	public BluetoothGatt getGatt() {
		return mBleWrapper.getGatt();
	}

	public BluetoothDevice getDevice() {
		return mBleWrapper.getDevice();
	}

	public BluetoothGattService getCachedService() {
		return mBleWrapper.getCachedService();
	}

	public void getCharacteristicsForService(BluetoothGattService cachedService) {
		mBleWrapper.getCharacteristicsForService(cachedService);
		
	}

	public void requestCharacteristicValue(BluetoothGattCharacteristic characteristic) {
			// The returned properties are discarded; a null characteristic throws here before the
			// wrapper is reached.
			characteristic.getProperties();
			mBleWrapper.requestCharacteristicValue(characteristic);
	}

	public void writeDataToCharacteristic(BluetoothGattCharacteristic ch, byte[] data) {
			ch.getProperties();
			mBleWrapper.writeDataToCharacteristic(ch, data);
	}

	public boolean writeCharacteristic(BluetoothGattCharacteristic mCharacteristic) {
		return mBleWrapper.writeCharacteristic(mCharacteristic);
	}

	public void setNotificationForCharacteristic(BluetoothGattCharacteristic mCharacteristic, boolean enabled) {
		mBleWrapper.setNotificationForCharacteristic(
				mCharacteristic,
				enabled);
	}

	public int getValueFormat(BluetoothGattCharacteristic mCharacteristic) {
		return mBleWrapper.getValueFormat(mCharacteristic);
	}

	public BleWrapper getBleWrapper() {
		return mBleWrapper;
	}

	public BluetoothManager getManager() {
		return mBleWrapper.getManager();
	}

	public BluetoothAdapter getAdapter() {
		return mBleWrapper.getAdapter();
	}

	public boolean checkBleHardwareAvailable() {
		return mBleWrapper.checkBleHardwareAvailable();
	}

	public boolean isBtEnabled() {
		return mBleWrapper.isBtEnabled();
	}
	
	@Override
	public void deviceConnected(BluetoothGatt gatt, BluetoothDevice device) {
		O.o("TAG","device Connected");
		// Clears onConnecting and resets the connecter's connect counter.
		bleConnecter.setConnected(true);
	}
	@Override
	public void deviceDisconnected(BluetoothGatt gatt, BluetoothDevice device) {
		O.o("TAG","device Disconnected");
		// Unless the address was unbound, this leads the connecter to have the application restart
		// the BLE service.
		bleConnecter.setConnected(false);
	}

	@Override
	public void availableServices(BluetoothGatt gatt, BluetoothDevice device, List<BluetoothGattService> services) {
		//此处判断想不想要将进行下一步操作，变更bleidaer状态
		if(services.size()<3){
			O.e(TAG, "==============  services.size() < 3  ===============");
		}else{
			// Resets getServiceCount and moves the application's BLE state to services available.
			bleConnecter.setServiceFinded(true);  //只有在这里才是真正的连接好了,可以通信了
		}
		 
	}

	@Override
	public void characteristicForService(BluetoothGatt gatt, BluetoothDevice device, BluetoothGattService service,
			List<BluetoothGattCharacteristic> chars) {
	}

	@Override
	public void characteristicsDetails(BluetoothGatt gatt, BluetoothDevice device, BluetoothGattService service,
			BluetoothGattCharacteristic characteristic) {
	}
	
	@Override
	public void newValueForCharacteristic(BluetoothGatt gatt,
			BluetoothDevice device, BluetoothGattService service,
			BluetoothGattCharacteristic ch) {
	}

	@Override
	public void newRssiAvailable(BluetoothGatt gatt, BluetoothDevice device,
			int rssi) {
	}
 

	@Override
	public void gotNotification(BluetoothGatt gatt, BluetoothDevice device,
			BluetoothGattService service,
			BluetoothGattCharacteristic characteristic) {
	}

	
	
	@Override
	public void successfulWrite(BluetoothGatt gatt, BluetoothDevice device,
			BluetoothGattService service, BluetoothGattCharacteristic ch,
			String description) {
	}


	@Override
	public void deviceFound(BluetoothDevice device, int rssi, byte[] scanRecord) {
	}

	public void readPeriodicalyRssiValue(boolean repeat) {
		mBleWrapper.readPeriodicalyRssiValue(repeat);
	}

	public void startMonitoringRssiValue() {
		mBleWrapper.startMonitoringRssiValue();
	}

	public void startServicesDiscovery() {
		mBleWrapper.startServicesDiscovery();
	}

	public void getSupportedServices() {
		mBleWrapper.getSupportedServices();
	}

	public void getCharacteristicValue(BluetoothGattCharacteristic ch) {
		mBleWrapper.getCharacteristicValue(ch);
	}

	/**
	 * Only logs broadcasts; it changes no connection state.
	 */
	public  class BleReceiver extends BroadcastReceiver {
		public int i=1;
		public void onReceive(Context context, Intent intent) {
			if(intent.getAction().equals(BluetoothDevice.ACTION_PAIRING_REQUEST))
			{
			}
			O.o(TAG, "BtReceiver:"+i+" action:"+intent.getAction());
			// Read for every broadcast with -1 as the default, but used only for adapter state
			// changes.
			int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1);
			O.o(TAG, "BtReceiver: state:" + state);
			if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(intent.getAction())) {
				switch (state) {
				case BluetoothAdapter.STATE_OFF:
					O.o(TAG, "BtReceiver:" + "STATE_OFF");
					break;
				case BluetoothAdapter.STATE_ON:
					O.o(TAG, "BtReceiver:" + "STATE_ON");
					break;
				case BluetoothAdapter.STATE_TURNING_OFF:
					O.o(TAG, "BtReceiver:" + "STATE_TURNING_OFF");
					break;
				case BluetoothAdapter.STATE_TURNING_ON:
					O.o(TAG, "BtReceiver:" + "STATE_TURNING_ON");
					break;

				default:
					break;
				}
			} else if(BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(intent.getAction())){
 
				BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
				O.o(TAG, "BtReceiver:"+device.getName());
				if(device != null) {
					// The bond state is read from the device itself and only logged, one line per
					// case.
					int connectState = device.getBondState();
					switch(connectState) { 
					                      
					    case BluetoothDevice.BOND_NONE:
						O.o(TAG, "BtReceiver*:" + "BOND_NONE");

					        // not bond
					        break; 
					    case BluetoothDevice.BOND_BONDING: 
					    	O.o(TAG, "BtReceiver*:" + "BOND_BONDING");

					        // bonding
					        break; 
					    case BluetoothDevice.BOND_BONDED:
					    	O.o(TAG, "BtReceiver*:" + "BOND_BONDED");

					        // bonded
					        break; 
					} 


				}
			
			} 
			} 


	}

}
