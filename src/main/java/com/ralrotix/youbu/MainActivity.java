/*
 * Hosts four bottom tabs that swap fragments into one container, and links the screen to the
 * Bluetooth step service. getFragmentByRadio creates each tab's fragment once and reuses it on
 * later switches. While the screen is resumed, it listens for step-update and BLE-state broadcasts
 * and refreshes the home fragment. Scanning starts at creation only if a device address was saved,
 * and Back sends the user to the home screen instead of closing this activity.
 */
package com.ralrotix.youbu;

import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.ralrotix.base.bluetooth.BleManagerService;
import com.ralrotix.base.util.O;
import com.ralrotix.base.ui.BaseActivity;
import com.ralrotix.youbu.datacenter.BTManager;
import com.ralrotix.youbu.datacenter.Preferences;
import com.umeng.analytics.MobclickAgent;
import com.umeng.update.UmengUpdateAgent;

/**
 * 
 * 主界面，包括首页，健康提醒，更多
 * 
 */
public class MainActivity extends BaseActivity {

	private static final String TAG="MainActivity";
	private HomeFragment homeFragment;//首页
	private RemindFragment remindFragment;//健康提醒首页
	private SettingFragment settingFragment;//设置
	private SharedFragment sharedFragment;//更多
	private BTManager btManager ;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		UmengUpdateAgent.update(this);
		setContentView(R.layout.activity_main);
		// The home tab is added first. Its radio button is checked before the listener is attached
		// at 385, so checking it does not call replaceFragment a second time.
		addFragment(R.id.main_fragment_container,
				getFragmentByRadio(R.id.main_radio_exercise));
		((RadioButton) findViewById(R.id.main_radio_exercise)).setChecked(true);
		RadioGroup radioGroup = (RadioGroup) findViewById(R.id.main_radio_group);
		radioGroup.setOnCheckedChangeListener(onCheckedChangeListener);
		// Scanning starts only when a device address was saved earlier.
		btManager=BTManager.instances(this);
		String address =Preferences.getBLeAddress(this);
		if(address!=null){
			btManager.startScanning();
		}
	
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		MobclickAgent.setDebugMode(true);
		// Registered in onResume and unregistered in onPause, so broadcasts reach the fragment
		// only while this screen is in the foreground; the two calls must stay paired.
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.ralrotix.youbu.action.ble.STEPS_UPDATE");
		intentFilter.addAction("com.ralrotix.youbu.action.BLE_STATE_CHANGE");
		registerReceiver(broadcastReceiver, intentFilter);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		unregisterReceiver(broadcastReceiver);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		O.o(TAG, "MainActivity onDestroy");
	}

	// 监听底部bar子项切换
	private RadioGroup.OnCheckedChangeListener onCheckedChangeListener = new RadioGroup.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			O.o(TAG, "---------------------");
			// Every tab id is handled the same way: the cached fragment for that id replaces the
			// container's content.
			switch (checkedId) {
			case R.id.main_radio_exercise:
				replaceFragment(R.id.main_fragment_container,
						getFragmentByRadio(checkedId));
				break;
			case R.id.main_radio_hint:
				replaceFragment(R.id.main_fragment_container,
						getFragmentByRadio(checkedId));
				break;
			case R.id.main_radio_shared:
				replaceFragment(R.id.main_fragment_container,
						getFragmentByRadio(checkedId));
				break;
			case R.id.main_radio_setting:
				replaceFragment(R.id.main_fragment_container,
						getFragmentByRadio(checkedId));
				break;
			default:
				break;
			}
		}
	};

	// 根据资源id获取fragment
	private Fragment getFragmentByRadio(int resId) {
		// Creates each fragment on its first request and returns the same instance after that, so
		// a fragment object survives tab switches. An unknown id gives null.
		Fragment fragment = null;
		switch (resId) {
		case R.id.main_radio_exercise:
			if (homeFragment == null) {
				homeFragment = new HomeFragment();
			}
			fragment = homeFragment;
			break;
		case R.id.main_radio_hint:
			if (remindFragment == null) {
				remindFragment = new RemindFragment();
			}
			fragment = remindFragment;
			break;
		case R.id.main_radio_shared:
			if (sharedFragment == null) {
				sharedFragment = new SharedFragment();
			}
			fragment = sharedFragment;
			break;
		case R.id.main_radio_setting:
			if (settingFragment == null) {
				settingFragment = new SettingFragment();
			}
			fragment = settingFragment;
			break;

		default:
			break;
		}
		return fragment;
	}

	// 读取今天的步数
	public void readTodaySteps() {
		// Shows a message and stops when BLE is not connected; otherwise it asks btManager for the
		// step count.
		if(!BleManagerService.isBleConnected()){
			O.show(this, "连接已断开");
			return ;
		}
		if(btManager!=null){
			btManager.requestSteps();
		}
	}

	public void readTodaySleep() {
	}

	private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if ("com.ralrotix.youbu.action.ble.STEPS_UPDATE".equals(intent.getAction())) {
				// A steps update redraws the home fragment only while it is resumed.
				if (homeFragment.isResumed()) {
					homeFragment.reInitUI();
				}
			}else if("com.ralrotix.youbu.action.BLE_STATE_CHANGE".equals(intent.getAction())){
				// A BLE state change shows the knock hint only when the home fragment exists and
				// is visible.
				if(homeFragment!=null&&homeFragment.isVisible()){
					homeFragment.showKnockHint();
				}
			}
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = false;
		// Back starts the launcher home intent and reports the key as handled, so this activity
		// stays alive, as it would after a home press. Other keys keep their default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent = new Intent(Intent.ACTION_MAIN);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.addCategory(Intent.CATEGORY_HOME);
			startActivity(intent);
			flag = true;
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}

}
