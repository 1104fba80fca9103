/*
 * Keeps one bound BLE address connected by polling: a Timer task runs every INTERVAL milliseconds
 * and posts connect or service-discovery runnables to a main-thread Handler, deciding from flags
 * that the wrapper's event handlers set through setConnected and setServiceFinded. connectCount
 * and getServiceCount count attempts, and once either passes 5 the task asks the application to
 * restart the BLE service. The timer task does nothing until setBleWrapper has supplied a wrapper.
 */
package com.ralrotix.base.ble;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.ralrotix.base.util.O;
import com.ralrotix.youbu.YoubuApplication;
import com.umeng.analytics.MobclickAgent;

import java.util.Timer;
import java.util.TimerTask;

/**专门处理BLE连接保持*/
public class BleConnecter {
	private final long INTERVAL = 3000;
	private BleWrapper bleWrapper;
	private Timer mTimer;
	private TimerTask mTimerTask;
	private String address;
	private String TAG = "BleConnecter";
	private boolean isConnected, onConnecting;
	private boolean serviceFound;
	private boolean isUnbind = false;
	
	/**
	 * connect() adds one to connectCount per connect call and getServiceRunnable adds one to
	 * getServiceCount per discovery request; a successful connection or service discovery resets
	 * the matching counter to 0.
	 */
	private int connectCount = 0,getServiceCount=0;
	private Runnable getServiceRunnable = new Runnable() {
		public void run() {
			if(bleWrapper==null)return;
			getServiceCount++;
			bleWrapper.startServicesDiscovery();
		}
	};
	private Runnable connectRunnable=new Runnable() {
		@Override
		public void run() {
			connect();
		}
	};
	/**
	 * Bound to the main looper so that connects and discovery requests run on the UI thread, not
	 * on the Timer thread.
	 */
	private Handler handler=new Handler(Looper.getMainLooper());
	public BleConnecter() {
		mTimer = new Timer();
		mTimerTask = new ConnectTimerTask();
		// The first tick runs at once, then every 3000 ms on the Timer's own thread.
		mTimer.scheduleAtFixedRate(mTimerTask, 0, INTERVAL);
		
	}
	public void setServiceFinded(boolean finded){
		serviceFound=finded;
		if(finded){//如果servie寻找到，更新变量，进入下一步操作			
			getServiceCount=0;
			YoubuApplication.getYoubuContext().setBleState(YoubuApplication.BLE_STATE_AVAILABLE_SERVICES);
		}		
	} 
	public void setBleWrapper(BleWrapper bleWrapper){
		this.bleWrapper=bleWrapper;
	}
	/**
	 * Adopts the address only when none is held, then returns true if the held address equals the
	 * argument. Binding a different address while one is held returns false and keeps the old one;
	 * a null argument with nothing held also returns false.
	 */
	public boolean bindAddress(String address) {
		isUnbind = false;
		if (this.address == null)
			this.address = address;
		if (this.address != null && this.address.equals(address)) {
			return true;
		}
		return false;
	}

	public void unbindAddress() {
		isUnbind = true;
		address = null;
		disconnect();
	}
	/**
	 * Since !isConnected is already required, this comes down to: not connected, not connecting,
	 * an address, a wrapper and Bluetooth on.
	 */
	private boolean needConnect(){
		return !isConnected&&!onConnecting&&(address != null && bleWrapper != null && bleWrapper.isBtEnabled()&&(!isConnected||getServiceCount>=3));
	}
	public boolean isBleConnected(){
		try {
			// Reports false once three discovery requests have gone by without success, even while
			// the link is up.
			if (bleWrapper != null && bleWrapper.isBtEnabled()&&isConnected&&getServiceCount<3) {
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
			MobclickAgent.reportError(YoubuApplication.getYoubuContext(), new Exception("--BleConnecter needConnect"));
		}
		return false;
	
	}
	private void connect() {
		O.o(TAG, "ble connecting");
		if (!TextUtils.isEmpty(address) && bleWrapper != null && bleWrapper.isBtEnabled()) {
			getServiceCount=0;
			YoubuApplication.getYoubuContext().setBleState(YoubuApplication.BLE_STATE_ON_CONNECTINT);
			boolean result=bleWrapper.connect(address);
			connectCount++;
			if(result){
				// Stays true until setConnected is called, which keeps needConnect from posting
				// another attempt meanwhile.
				onConnecting = true;
				O.o(TAG, address + " connected ");
			}else{
				O.o(TAG, address + " connect fail");
				onConnecting = false;
			}
		}
	}

	public void setConnected(boolean b) {
		O.o(TAG, "setConnected  "+b);
		this.isConnected = b;
		onConnecting = false;
		if(isConnected){
			connectCount=0;
			
		}else{ //断开重启
			// A drop while still bound restarts the whole BLE service; after unbindAddress it does
			// not.
			if (!isUnbind)
				YoubuApplication.getYoubuContext().restartBleService();
		}
	}
	
	public void disconnect() {
		bleWrapper.disconnect();
	}

	public void closs(){
		disconnect();
		bleWrapper.close();
		address=null;
	}
	
	/**
	 * closs() must run before bleWrapper is cleared, because it calls the wrapper.
	 */
	public void recycle() {
		closs();
		if (mTimer != null) {
			mTimer.cancel();
			mTimer.purge();
		}
		if (mTimerTask != null)
			mTimerTask.cancel();
		handler.removeCallbacks(connectRunnable);
		handler.removeCallbacks(getServiceRunnable);
		bleWrapper = null;
	}
   /**连接次数或服务寻找次数超过5次，则重启BLE服务*/
	class ConnectTimerTask extends TimerTask {

		@Override
		public void run() {
			if(bleWrapper==null)return;
			// Example: six connect calls without a connection leave connectCount at 6, so the next
			// tick restarts the service instead of trying again.
			if(connectCount<=5&&getServiceCount<=5){
				if(needConnect()){//需要连接
					// 当mblewrapper没有连接，并且onConnecting为false
					handler.post(connectRunnable);
				}
				if(!serviceFound&&isConnected){//服务没有找到并且处于已经连接
					handler.post(getServiceRunnable);
				}
			
				if(serviceFound)connectCount=0;
			}else{
				O.o(TAG, "YoubuApplication.getYoubuContext().restartBleService");
				YoubuApplication.getYoubuContext().restartBleService();

			}
		}

	}
}
