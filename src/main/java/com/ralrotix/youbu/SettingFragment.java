/*
 * Shows the logged-in user's profile and device settings and sends each settings row to its own
 * screen or action. Profile fields, the step and footprint switches and the Bluetooth connection
 * label are refreshed in onResume. onResume also registers a receiver so the label follows
 * state-change broadcasts until onPause. The daily step goal is edited in InputInfoActivity, its
 * result is sent through UserInfoManager, and a successful reply replaces the application's
 * LoginInfo and redraws the goal text. Actions that talk to the device first ask BTManager whether
 * it is connected and otherwise show a "not connected" message.
 */
package com.ralrotix.youbu;

import android.app.Activity;
import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralrotix.base.bluetooth.BleManagerService;
import com.ralrotix.base.bluetooth.DeviceService;
import com.ralrotix.base.net.OnInfoRequestListener;
import com.ralrotix.base.net.ResultInfo;
import com.ralrotix.base.ui.view.RoundConerImageView;
import com.ralrotix.base.util.DebugLog;
import com.ralrotix.youbu.bean.Constant;
import com.ralrotix.youbu.bean.LoginInfo;
import com.ralrotix.youbu.datacenter.BTManager;
import com.ralrotix.youbu.datacenter.FootprintManager;
import com.ralrotix.youbu.datacenter.Preferences;
import com.ralrotix.youbu.datacenter.UserInfoManager;
import com.ralrotix.youbu.service.PhoneService;
import com.ralrotix.youbu.service.UpdateHistoryService;
import com.ralrotix.youbu.service.UploadService;
import com.umeng.update.UmengUpdateAgent;

public class SettingFragment extends Fragment {

	/**
	 * Request code that onActivityResult matches to recognise the goal-input result.
	 */
	private final int RC_GOAL = 100;
	private String TAG = "SettingFragment";
	
	private TextView deviceState;
	private TextView footprintText;
	private TextView goalText;
	private TextView calculateText;
	private TextView weightView;
	private TextView statureView;
	private TextView sexView;
	private TextView nameView;
	private RoundConerImageView iconView;
	/**
	 * Goal in steps per day; 0 means none, and then the input screen gets no VALUE extra. setGoal
	 * fills it from LoginInfo, and onActivityResult overwrites it with the entered value before
	 * the server replies.
	 */
	private int goal ;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_setting, container, false);
		
		view.findViewById(R.id.setting_info).setOnClickListener(onClickListener);
		view.findViewById(R.id.setting_bind).setOnClickListener(onClickListener);
		view.findViewById(R.id.setting_update).setOnClickListener(onClickListener);
		view.findViewById(R.id.setting_goal).setOnClickListener(onClickListener);
		view.findViewById(R.id.setting_software).setOnClickListener(onClickListener);
		view.findViewById(R.id.setting_calculate).setOnClickListener(onClickListener);
		view.findViewById(R.id.setting_update_device).setOnClickListener(onClickListener);
		view.findViewById(R.id.setting_update_time).setOnClickListener(onClickListener);
		view.findViewById(R.id.setting_title).setOnClickListener(onClickListener);
		view.findViewById(R.id.setting_close).setOnClickListener(onClickListener);
		view.findViewById(R.id.setting_footprint).setOnClickListener(onClickListener);
		
		iconView = (RoundConerImageView) view.findViewById(R.id.setting_icon);
		
		sexView = (TextView) view.findViewById(R.id.setting_sex);
		statureView = (TextView) view.findViewById(R.id.setting_stature);
		weightView = (TextView) view.findViewById(R.id.setting_weight);
		nameView = (TextView) view.findViewById(R.id.setting_name);
		deviceState = (TextView) view.findViewById(R.id.setting_device_state);
		goalText = (TextView) view.findViewById(R.id.setting_goal_text);
		// Called after goalText is found, so the goal is shown on first display.
		setGoal();
		calculateText = (TextView) view.findViewById(R.id.setting_calculate_text);
		footprintText = (TextView) view.findViewById(R.id.setting_footprint_hint);
		TextView versionNameView = (TextView) view.findViewById(R.id.setting_version_name);
		String pkName = getActivity().getPackageName();
		// Looks up the app's own package; if the lookup fails or yields an empty name, the version
		// view keeps its layout text.
		try {
			String versionName = getActivity().getPackageManager().getPackageInfo(pkName, 0).versionName;
			if (!TextUtils.isEmpty(versionName)) {
				versionNameView.setText("V " + versionName);
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return view;
	}

	/**
	 * Reads every field from the application's LoginInfo, so a login must already have stored
	 * non-null data.
	 */
	private void initUserInfo() {

		YoubuApplication app = (YoubuApplication) getActivity().getApplication();
		LoginInfo.Data data = app.getLoginInfo().data;
		
		// 初始化头像
		if (data.sex) {
			// An empty or null img shows the placeholder for the user's sex; otherwise the image
			// is loaded from IMG_ROOT_URL with the name as the image query parameter and the
			// placeholder as fallback.
			if(TextUtils.isEmpty(data.img)){
				iconView.setImageResource(R.drawable.girl);
			}else{
				iconView.execute(Constant.IMG_ROOT_URL + "?image=" + data.img , R.drawable.girl);
			}
			sexView.setText("女");
		} else {
			if(TextUtils.isEmpty(data.img)){
				iconView.setImageResource(R.drawable.boy);
			}else{
				iconView.execute(Constant.IMG_ROOT_URL + "?image=" + data.img , R.drawable.boy);
			}
			sexView.setText("男");
		}
		// Units are appended to the stored numbers, e.g. a stature of 170 is shown as "170cm".
		statureView.setText(data.stature + "cm");
		weightView.setText(data.weight + "kg");
		nameView.setText(data.alias);
		setBleSate(YoubuApplication.getYoubuContext().getBleState());
		// Both switch labels come from saved preferences, not from the device, so they show the
		// last stored setting.
		boolean onCalculate = Preferences.isStepsOpen(getActivity());
		if(onCalculate){
			calculateText.setText("已开启");
		}else{
			calculateText.setText("未开启");
		}
		
		if(Preferences.isFootprintOpen(getActivity())){
			footprintText.setText("已开启");
		}else{
			footprintText.setText("未开启");
		}
	}
	
	private void setGoal(){
		YoubuApplication app = (YoubuApplication) getActivity().getApplication();
		LoginInfo info = app.getLoginInfo();
		// With no stored login data the method returns without change, leaving goal at its
		// previous value.
		if(info == null || info.data == null )return ;
		goal = info.data.goal;
		// Guards against a call made before onCreateView has found goalText.
		if(goalText != null){
			goalText.setText(goal+"步/每天");
		}
	}

	private View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.setting_info:
				gotoUserinfo();
				return;
			case R.id.setting_bind:
				Intent intent = new Intent(getActivity(), ConnectBTActivity.class);
				startActivity(intent);
				return;
			case R.id.setting_update_device:
				// The firmware screen opens only while BTManager reports a connection.
				if(BTManager.instances(getActivity()).isConnected()){
					Intent deviceIntent = new Intent(getActivity(), FwUpdateActivity.class);
					startActivity(deviceIntent);
				}else{
					DebugLog.show(getActivity(), "未连接设备");
				}
				return;
			case R.id.setting_update:
				// Restores the update agent's default settings, then forces an update check from
				// this button.
				UmengUpdateAgent.setDefault();
				UmengUpdateAgent.forceUpdate(getActivity());
				return;
			case R.id.setting_goal:
				Intent goalIntent = new Intent(getActivity(), InputInfoActivity.class);
				// With no goal (0), the input screen opens with no prefilled value.
				if(goal!=0){
					goalIntent.putExtra("VALUE", String.valueOf(goal));
				}
				goalIntent.putExtra("UNIT", "步/天");
				goalIntent.putExtra("HINT", "请输入目标");
				goalIntent.putExtra("TITLE", "目标设置");
				goalIntent.putExtra("INPUT_TYPE", InputType.TYPE_CLASS_NUMBER);
				// The entered value comes back in onActivityResult under RC_GOAL.
				startActivityForResult(goalIntent, RC_GOAL);
				return;
			case R.id.setting_calculate:
				if(BTManager.instances(getActivity()).isConnected()){
					Intent calculate = new Intent(getActivity(), SwitchStepsActivity.class);
					startActivity(calculate);
				}else{
					DebugLog.show(getActivity(), "未连接设备");
				}
				return;
			case R.id.setting_footprint:
				Intent footprintIntent = new Intent(getActivity(), FootprinListActivity.class);
				startActivity(footprintIntent);
				return;
			case R.id.setting_close:
				// Shuts the app down from here: closes the footprint manager, stops five
				// background services and finishes the host activity.
				DebugLog.logWarningOut(TAG, "onclike title");
				FootprintManager.getInstance(getActivity()).close();
				Intent historyIntent = new Intent(getActivity(), UpdateHistoryService.class);
				getActivity().stopService(historyIntent);
				Intent phoneIntent = new Intent(getActivity(), PhoneService.class);
				getActivity().stopService(phoneIntent);
				Intent btIntent = new Intent(getActivity(), BleManagerService.class);
				getActivity().stopService(btIntent);
				Intent uploadIntent = new Intent(getActivity(), UploadService.class);
				getActivity().stopService(uploadIntent);
				Intent deviceIntent = new Intent(getActivity(), DeviceService.class);
				getActivity().stopService(deviceIntent);
				getActivity().finish();
				return;
			case R.id.setting_update_time:
				if(BTManager.instances(getActivity()).isConnected()){
					// The phone's time is sent to the device only while it is connected.
					BTManager.instances(getActivity()).sendTime();
				}else{
					DebugLog.show(getActivity(), "未连接设备");
				}
				return;
			case R.id.setting_software:
				Intent softwareIntent = new Intent(getActivity(), SoftwareActivity.class);
				startActivity(softwareIntent);
				return;
			}
		}
	};

	private void gotoUserinfo() {
		Intent intent = new Intent(getActivity(), UserinfoActivity.class);
		startActivity(intent);
	}
	
	/**
	 * Reply to updateGoal. On success the returned LoginInfo replaces the stored one and setGoal
	 * redraws the goal from it; any other reply only shows a failure message.
	 */
	private OnInfoRequestListener onInfoRequestListener = new OnInfoRequestListener() {

		@Override
		public void onInfoRequest(ResultInfo info, Object tag) {
			if (info.status == ResultInfo.STATUS_SUCCEED && info instanceof LoginInfo) {
				YoubuApplication app = (YoubuApplication) getActivity()
						.getApplication();
				app.setLoginInfo((LoginInfo) info);
				setGoal();
			}else{
				DebugLog.show(getActivity(), "网络数据提交失败");
			}
		}

	};
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only an OK result is handled; a cancelled input leaves the goal as it was.
		if (resultCode == Activity.RESULT_OK) {
			switch(requestCode){
			case RC_GOAL:
				String result = data.getStringExtra("RESULT");
				// An empty result is ignored. A value such as "8000" is parsed to 8000, stored in
				// goal and sent with the logged-in user's id; goalText changes only when a
				// successful reply arrives.
				if (!TextUtils.isEmpty(result)) {
					goal = Integer.parseInt(result);
					YoubuApplication app = (YoubuApplication) getActivity().getApplication();
					LoginInfo.Data loginData = app.getLoginInfo().data;
					UserInfoManager manger = new UserInfoManager(getActivity());
					manger.updateGoal(onInfoRequestListener , goal , loginData.id);
				}
				return;
			}
		}
	}
	
	/**
	 * Maps the application's Bluetooth state to a label; a state with no matching case leaves the
	 * label as it was.
	 */
	private void setBleSate(int state) {
		switch (state) {
		case YoubuApplication.BLE_STATE_NO_BOND:
			// The no-bond state is split by whether a device address is saved: none gives the
			// "unbound" label, a saved one gives the "not connected" label.
			String address = Preferences.getBLeAddress(getActivity());
			if(address == null){
				setConnectState("未绑定");
			}else{
				setConnectState("未连接");
			}
			break;
		case YoubuApplication.BLE_STATE_ON_SCANNING:
			setConnectState("正在搜索设备");
			break;
		case YoubuApplication.BLE_STATE_ON_PAIRING:
			setConnectState("正在配对");
			break;
		case YoubuApplication.BLE_STATE_ON_CONNECTINT:
			setConnectState("正在连接");
			break;
		case YoubuApplication.BLE_STATE_ACQUISITION_SERVERS:
			setConnectState("正在获取蓝牙服务");
			break;
		case YoubuApplication.BLE_STATE_AVAILABLE_SERVICES:
			setConnectState("已连接");
			break;
		}
	}
	
	private void setConnectState(String title) {
		deviceState.setText(title);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// This registration must stay paired with the unregister in onPause, since unregistering a
		// receiver that is not registered throws.
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.ralrotix.youbu.action.BLE_STATE_CHANGE");
		getActivity().registerReceiver(broadcastReceiver, intentFilter);
		// Runs on every resume, so changes made on other screens, such as the profile or the step
		// switch, show on return.
		initUserInfo();
	}

	@Override
	public void onPause() {
		super.onPause();
		getActivity().unregisterReceiver(broadcastReceiver);
	}

	private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Other actions are ignored; on a state change the label is read again from the
			// application rather than from the intent.
			if ("com.ralrotix.youbu.action.BLE_STATE_CHANGE".equals(intent.getAction())) {
				setBleSate(YoubuApplication.getYoubuContext().getBleState());
			}
		}
	};
}
