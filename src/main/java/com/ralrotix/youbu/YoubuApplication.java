/*
 * Holds process-wide state: the logged-in user's LoginInfo, the current Bluetooth state, and a
 * static reference to itself set in onCreate. At launch it registers a receiver, calls
 * Constant.changeURL, initialises the Rong client and starts four services. restartBleService and
 * that receiver work as a pair: the flag set before stopping BleManagerService makes the next
 * service-destroyed broadcast start a scan once, and the receiver then clears the flag.
 */
package com.ralrotix.youbu;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;

import com.ralrotix.base.bluetooth.BleManagerService;
import com.ralrotix.base.bluetooth.DeviceService;
import com.ralrotix.base.util.O;
import com.ralrotix.youbu.bean.Constant;
import com.ralrotix.youbu.bean.LoginInfo;
import com.ralrotix.youbu.bean.User;
import com.ralrotix.youbu.datacenter.BTManager;
import com.ralrotix.youbu.datacenter.Preferences;
import com.ralrotix.youbu.rong.Init;
import com.ralrotix.youbu.service.PhoneService;
import com.ralrotix.youbu.service.UpdateHistoryService;
import com.ralrotix.youbu.service.UploadService;

import io.rong.imlib.RongIMClient.UserInfo;

import java.util.ArrayList;
import java.util.List;

public class YoubuApplication extends Application {
	private static final String TAG = "YoubuApplication";
	private LoginInfo loginInfo;
	public static final String ACTION_BLE_STATE_CHANGE = "com.ralrotix.youbu.action.BLE_STATE_CHANGE";
	
	private static YoubuApplication youbuApplication;
	/**
	 * Values for bleState, passed to setBleState and read back through getBleState.
	 */
	public static final int BLE_STATE_NO_BOND = 0;			//未配对
	public static final int BLE_STATE_ON_SCANNING = 1;		//扫描中
	public static final int BLE_STATE_ON_PAIRING = 2;		//配对中
	public static final int BLE_STATE_ON_CONNECTINT = 3;	//连接中
	public static final int BLE_STATE_ACQUISITION_SERVERS = 4;   //正在获取服务
	public static final int BLE_STATE_AVAILABLE_SERVICES = 5; //可用服务
	
	
	private int bleState;
	/**
	 * Set by restartBleService and cleared by the receiver, so a destroyed broadcast that was not
	 * requested does nothing.
	 */
	public boolean isRestartBleService; 
	@Override
	public void onCreate() {
		super.onCreate();
		O.o(TAG, "onCreate");
		// Set first so that getYoubuContext returns this instance for anything started later in
		// this method.
		youbuApplication = this;
		
		IntentFilter  intentFilter = new IntentFilter();
		intentFilter.addAction("com.ralrotix.youbu.action.BLE_SERVICE_ON_DESTROY");
		registerReceiver(new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				if (isRestartBleService) {
					String action = intent.getAction();
					if ("com.ralrotix.youbu.action.BLE_SERVICE_ON_DESTROY".equals(action)) {
						isRestartBleService = false;
						BTManager.instances(YoubuApplication.this).startScanning();
					}
				}
			}
		}, intentFilter );
		
		Constant.changeURL();
		Init.getInstance().initRong(this);
		
		//启动服务
		Intent phoneIntent = new Intent(this, PhoneService.class);
		startService(phoneIntent);
		
		Intent bleIntent = new Intent(this, DeviceService.class);
		startService(bleIntent);
		
		Intent uploadIntent = new Intent(this, UploadService.class);
		startService(uploadIntent);
		
		Intent updateHistoryIntent = new Intent(this, UpdateHistoryService.class);
		startService(updateHistoryIntent);
	}
	
	
	
	public void restartBleService() {
		isRestartBleService = true;
		Intent intent = new Intent(this, BleManagerService.class);
		stopService(intent);
	}

	public LoginInfo getLoginInfo() {
		return loginInfo;
	}

	/**
	 * Full login: keeps the info in memory, saves the password and username in Preferences, then
	 * registers the user with the Rong helper and connects with the token. loginInfo.data must be
	 * non-null.
	 */
	public void setLoginInfo(LoginInfo loginInfo, String password) {
		setLoginInfo(loginInfo);
		Preferences.setPassword(this, password);
		Preferences.setUserName(this, loginInfo.data.username);
		LoginInfo.Data data = loginInfo.data;
		Init.getInstance().setCurrent(data.token, data.id, Constant.IMG_ROOT_URL + "?image=" + data.img, data.username);
		Init.getInstance().connect(this, data.token);
	}
	
	/**
	 * Only replaces the in-memory copy; nothing is saved and no connection is made.
	 */
	public void setLoginInfo(LoginInfo loginInfo) {
		this.loginInfo = loginInfo;
	}
	
	public void setFriends(List<User> dataList) {
		// A null list becomes empty, so Init still receives a list, just with no friends;
		// portraits are left null here.
		if (dataList == null) {
			dataList = new ArrayList<User>();
		}
		ArrayList<UserInfo> currentFriends = new ArrayList<UserInfo>();
		for (int i = 0; i < dataList.size() && dataList != null; i++) {
			User user = dataList.get(i);
			UserInfo userInfo = new UserInfo(user.id, user.alias,null);
			currentFriends.add(userInfo);
		}
		Init.getInstance().setFriends(currentFriends);
	}
	
	public ArrayList<UserInfo> getFriends(ArrayList<User> dataList) {
		ArrayList<UserInfo> currentFriends = null;
		// Unlike setFriends, null input gives null back; each friend's portrait URL is built from
		// their img name.
		if (dataList == null) {
			currentFriends = null;
		} else {
			currentFriends = new ArrayList<UserInfo>();
			for (User user : dataList) {
				UserInfo userInfo = new UserInfo(user.id, user.alias,
						Constant.IMG_ROOT_URL + "?image="	+ user.img);
				currentFriends.add(userInfo);
			}
		}
		return currentFriends;
	}
	
	/**
	 * Null until onCreate has run.
	 */
	public static YoubuApplication getYoubuContext() {
		return youbuApplication;
	}
	
	
	public void setBleState(int bleState) {
		this.bleState = bleState;
		O.e(TAG, "bleState: " + bleState);
		// The broadcast carries no extras; receivers read the new value through getBleState.
		Intent intent = new Intent(ACTION_BLE_STATE_CHANGE);
		sendBroadcast(intent);
	}
	
	
	public int getBleState() {
		return this.bleState;
	}



	/**
	 * 是否为测试模式， 即 debugable="true"
	 */
	public boolean isDebug() {
		boolean isDebug = false;
		PackageManager mgr = getPackageManager();
		try {
			ApplicationInfo appInfo = mgr.getApplicationInfo(getPackageName(), 0);
			// Tests the debuggable bit of the application flags; if the package lookup fails, the
			// error is logged and false is returned.
			if ( (appInfo.flags & ApplicationInfo.FLAG_DEBUGGABLE) ==  ApplicationInfo.FLAG_DEBUGGABLE) {
				isDebug = true;
			}
		} catch (NameNotFoundException e) {
			O.e(TAG, e.getMessage(), e);
		}
		
		return isDebug;
	}
	
}
