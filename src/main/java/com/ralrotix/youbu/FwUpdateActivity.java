/*
 * Runs an over-the-air firmware update of a Bluetooth LE device: it reads the device's version,
 * fetches a newer image from a server, checks its MD5, and writes the image to the device in
 * 16-byte blocks. A version query goes to the version characteristic, and the reply arrives as an
 * FW_NEW_VALUE broadcast whose last byte names the device's image slot. That reply triggers a
 * server query for a B image. Pressing upgrade programs directly when the device is in slot A;
 * otherwise the device is first told to switch to A and the BLE service is restarted. Programming
 * sends the image header, then the device requests blocks by index through the static
 * sendNextBlock, which posts to the handler so that responseIndex, mProgramming, mProgInfo and the
 * buffers are changed on the main thread. The device's code 0xfff5 restarts the BLE service, and
 * the next version reply decides whether the update took.
 */
package com.ralrotix.youbu;

import android.bluetooth.BluetoothGattCharacteristic;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ralrotix.base.bluetooth.BleManagerService;
import com.ralrotix.base.bluetooth.CharsAndServices;
import com.ralrotix.base.net.FileInfo;
import com.ralrotix.base.net.OnInfoRequestListener;
import com.ralrotix.base.net.ResultInfo;
import com.ralrotix.base.ui.BaseActivity;
import com.ralrotix.base.util.O;
import com.ralrotix.base.util.UtilMd5;
import com.ralrotix.base.util.UtilSystem;
import com.ralrotix.youbu.bean.BtKeys;
import com.ralrotix.youbu.bean.FwUdateInfo;
import com.ralrotix.youbu.datacenter.BTManager;
import com.ralrotix.youbu.datacenter.FwUdateManager;
import com.ralrotix.youbu.service.UpdateHistoryService;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.DecimalFormat;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.util.TextUtils;

public class FwUpdateActivity extends BaseActivity {
	private static final String TAG = "FwUpdateActivity";
	/**
	 * Slot letters compared with the last byte of the device's version reply; only an 'A' reply
	 * lets the upgrade button start sending blocks at once.
	 */
	private final char TYPE_A = 'A';// A固件
	private final char TYPE_B = 'B';// B固件
	/**
	 * Period of the fixed-rate timer in milliseconds, also added to iTimeElapsed on every block
	 * sent.
	 */
	private final static int PKT_INTERVAL = 40;
	
	/**
	 * Lets the static sendNextBlock reach the live screen; set in onCreate and cleared in
	 * onDestroy, so acknowledgements that arrive after that are dropped.
	 */
	private static FwUpdateActivity fwUpdateActivity;
	private final int H_RE_SEND = 12;
	private final int H_DISMISS_LOADING_DIALOG = 13;
	private final int H_CHECK_UPDATE = 14;
	
	//重发等待时间（毫秒）
	private int RE_SEND = 600;
	/**
	 * Set when the device reports 0xfff5; while true, reaching BLE_STATE_AVAILABLE_SERVICES starts
	 * version polling, and the next version reply shows success for slot B or failure for slot A.
	 */
	private boolean isCheckState = false;
	
	/**
	 * Created during field initialisation on the main thread, so every message below runs on the
	 * UI thread in post order.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			// arg1 is the two-byte index from the device. Because nBlocks is a short (at most
			// 32767), the control codes 0xfff0, 0xfff1 and 0xfff5 are always at or above it and
			// never reach the block branch.
			case H_SEND_NEXT:
				int i = msg.arg1;
				if (isSafe) {
					// Stored before dispatch so that H_RE_SEND and onSendBlock both work from the
					// latest request.
					responseIndex = i;
					if (i < mProgInfo.nBlocks) {
						// The pending resend is cancelled here because onSendBlock arms a fresh
						// one.
						handler.removeMessages(H_RE_SEND);
						onSendBlock(i);
					} else if (responseIndex == 0xfff5) {
						isCheckState = true;
						O.e(TAG, "0xfff5");
						// After the restart, the receiver sees BLE_STATE_AVAILABLE_SERVICES with
						// isCheckState set and begins polling the version.
						YoubuApplication.getYoubuContext().restartBleService();
						
					} else if (responseIndex == 0xfff0) {
						O.e(TAG, "0xfff0");
						onSendEndBlock();
						
					} else if (responseIndex == 0xfff1) {
						O.e(TAG, "0xfff1");
					} else {
						handler.removeMessages(H_RE_SEND);
						// Any other out-of-range index ends the session without arming a resend.
						mProgramming = false;
					}
					displayStats(i);
				}
				O.o(TAG, "responseIndex:" + i);
				
				break;
			case H_RE_SEND:
				if (isSafe) {
					O.o(TAG, "error: "+responseIndex);
					// responseIndex is -1 after startUpgrade or the switch-to-A path, meaning no
					// block has been requested yet, so the header is written again via
					// startProgramming.
					if (responseIndex < 0) {
						
						startProgramming();
					} else {
						onSendBlock(responseIndex);
					}
					O.e(TAG, "resend:" + responseIndex);
				}

				break;
			case H_DISMISS_LOADING_DIALOG:
				dismissLoadingDialog();
				O.show(FwUpdateActivity.this, "获取设备信息失败");
				break;
			case H_CHECK_UPDATE:
				// Repeats every 5 seconds until a version reply removes H_CHECK_UPDATE in the
				// receiver.
				sendVersion();
				sendEmptyMessageDelayed(H_CHECK_UPDATE, 5000);
				break;
			case H_VERSIONS_CALL_BACK:
				versionsBack((FwUdateInfo) msg.obj);
				break;
			default:
				break;
			}
		};

	};

	private final int H_SEND_NEXT = 10;
	private final int H_VERSIONS_CALL_BACK = 11;

	/**
	 * Receives both server results: a version check yields FwUdateInfo, handed to the handler for
	 * versionsBack, and a download yields FileInfo, whose MD5 must equal flag before the file path
	 * is kept.
	 */
	private OnInfoRequestListener onInfoRequestListener = new OnInfoRequestListener() {

		@Override
		public void onInfoRequest(ResultInfo info, Object flag) {
			if (info.status == ResultInfo.STATUS_SUCCEED) {

				if (info instanceof FwUdateInfo) {
					FwUdateInfo fwUdateInfo = (FwUdateInfo) info;
					handler.sendMessage(handler.obtainMessage(
							H_VERSIONS_CALL_BACK, fwUdateInfo));
				} else if (info instanceof FileInfo) {

					FileInfo fileInfo = (FileInfo) info;
					String md5 = null;
					try {
						// If hashing throws, md5 stays null, so the comparison below also fails
						// and the fail view is shown.
						md5 = UtilMd5.getFileMD5(fileInfo.filePath);
					} catch (IOException e) {
						e.printStackTrace();
						onFindFail();
					}
					if (flag.equals(md5)) {
						// Kept for startUpgrade, which loads this path into mFileBuffer.
						file = fileInfo.filePath;
						onFinded();
					} else {
						onFindFail();
					}
					dismissLoadingDialog();
					O.o(TAG, "md5: " + flag.equals(md5));
				}
			} else {
				O.o(TAG, info.msg);
				O.show(FwUpdateActivity.this, info.msg);
				onFindFail();
				dismissLoadingDialog();
			}
		}

	};

	private View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.title:
				checkNewVersion();
				
				break;
			case R.id.fw_check_btn:
				checkNewVersion();
				break;
			case R.id.firm_finded_upgrade:
				// Remembered so that setBleSate starts the upgrade once services return after the
				// device switches to slot A; startUpgrade clears it.
				isClickUpgrade = true;
				if (TYPE_A == type) {
					startUpgrade();
				} else {
					if(!btManager.isConnected()){
						O.show(FwUpdateActivity.this, "连接已断开");
						return;
					}
					// The switch command is written now and again 100 ms later, and the BLE
					// service is restarted after 1 second; responseIndex of -1 keeps displayStats
					// from drawing progress meanwhile.
					btManager.sendToA();
					showSendA(true);

					responseIndex = -1;
					handler.postDelayed(new Runnable() {

						@Override
						public void run() {
							btManager.sendToA();
						}
					}, 100);
					handler.postDelayed(new Runnable() {
						
						@Override
						public void run() {
							YoubuApplication.getYoubuContext().restartBleService();
						}
					}, 1000);
				}
				break;
			case R.id.firm_fail_again:
				checkNewVersion();
				break;

			case R.id.back:
				finish();
				break;
			default:
				break;
			}
		}

	};
	/**
	 * Static, set in onCreate and nulled in onDestroy; every characteristic write and the
	 * connection check go through it.
	 */
	private static BTManager btManager;
	private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// On every BLE state change the status text is updated; polling starts only once
			// services are available and a completion check is pending.
			if ("com.ralrotix.youbu.action.BLE_STATE_CHANGE"
					.equals(intent.getAction())) {
				setBleSate(YoubuApplication.getYoubuContext().getBleState());
				if (YoubuApplication.getYoubuContext().getBleState() == YoubuApplication.BLE_STATE_AVAILABLE_SERVICES) {
					if (isCheckState) {
						handler.sendEmptyMessage(H_CHECK_UPDATE);
					}
				}

			} else if ("com.ralrotix.youbu.action.ble.FW_SEND_NEXT"
					.equals(intent.getAction())) {
				
			} else if ("com.ralrotix.youbu.action.ble.FW_NEW_VALUE".equals(intent
					.getAction())) {
				byte[] data = intent.getByteArrayExtra("PARAM_CH_DATA");
				String uuid = intent.getStringExtra("PARAM_CHARACTERISTIC_UUID");
				// Version replies are ignored while programming. The first two bytes go to
				// bytesToInt in reversed order, as for every two-byte field in this class.
				if (!mProgramming && BtKeys.VERSION_CHAR_UUID.equals(uuid)) {
					
					int response = UtilSystem.bytesToInt(new byte[]{data[1], data[0]});
					type = (char) data[data.length - 1];

					if (isCheckState) {
						isCheckState = false;
						handler.removeMessages(H_CHECK_UPDATE);
						if (type==TYPE_A) {
							showUpdateFaile();
						} else {
							onCheck(false);
						}
						
					}else{
						// Slot A with no downloaded file asks the server for a B image starting
						// from version 0; with a file already present it programs at once.
						if (type==TYPE_A) {
							//从0开始找
							if (file==null) {
								loadWebVersion("YOU", TYPE_B, 0);
							} else {
								startUpgrade();
							}
						} else {
							// Slot B asks for a B image newer than the reported version, e.g. a
							// reply of 7 queries from 8.
							loadWebVersion("YOU", TYPE_B, response+1);
						}
					}
				}
			}
		}
	};
	private static final int GATT_WRITE_TIMEOUT = 100; // milliseconds
	private static final int OAD_BLOCK_SIZE = 16; // bytes
	/**
	 * Layout: bytes 0-1 block index low then high, bytes 2-17 image data, byte 18 checksum, 19
	 * bytes in all.
	 */
	private static final int OAD_BUFFER_SIZE = 2 + OAD_BLOCK_SIZE + 1; // block index, block data and checksum
	private static final int HAL_FLASH_WORD_SIZE = 4;
	private static final int OAD_IMG_HDR_SIZE = 8;
	/**
	 * 0x40000 is 262144 bytes; loadFile reads at most this much, so larger images are cut off.
	 */
	private static final int FILE_BUFFER_SIZE = 0x40000;
	private TextView checkHintView;
	private TextView bleStateTV;
	private TextView firmUpgradeHint;
	private View checkView, findedView, findFailView, upgradeView;
	private TextView ratioView;
	
	private boolean isClickUpgrade;
	private TextView firmSendAHint, noExit;
	private ProgressBar firmUpdateBar, progressBar;
	private int responseIndex;

	private static final short OAD_SUPERVISION_TIMEOUT = 100;
	private static final short OAD_CONN_INTERVAL = 10; // 10 = 10*1.25=12.5ms


	int i = 3;
	/**
	 * Filled by loadFile; its len sets nBlocks when ProgInfo.reset runs.
	 */
	private ImgHdr mFileImgHdr = new ImgHdr();
	private ProgInfo mProgInfo = new ProgInfo();
	private boolean mServiceOk = false;
	private boolean mProgramming = false;
	private int mEstDuration = 0;
	private String file;
	private final byte[] mFileBuffer = new byte[FILE_BUFFER_SIZE];
	private final byte[] mOadBuffer = new byte[OAD_BUFFER_SIZE];
	private Timer mTimer = null;
	private long startTime;
	private TimerTask mTimerTask = null;
	private BluetoothGattCharacteristic mCharBlock = null;
	private BluetoothGattCharacteristic mCharIdentify = null;
	private BluetoothGattCharacteristic mCharConnReq = null;
	
	/**
	 * Chooses acknowledgement-driven sending (handler plus resend timer) when true, and the
	 * fixed-rate ProgTimerTask otherwise.
	 */
	private boolean isSafe=true;
	
	/**
	 * Counts timer ticks while the last block is repeated, so it goes out once every 21 ticks.
	 */
	private int sendBlockCount = 0;


	List<FwUdateInfo.Version> versionsList;
	private char type;

	public static FwUpdateActivity getFwUpdateActivity() {
		return fwUpdateActivity;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
		
		fwUpdateActivity = this;
		
		UpdateHistoryService.onFwUpdate = true;
		setContentView(R.layout.activity_fw_update);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		findViewById(R.id.back).setOnClickListener(onClickListener);
		findViewById(R.id.fw_check_btn).setOnClickListener(onClickListener);
		findViewById(R.id.firm_finded_upgrade).setOnClickListener(onClickListener);
		findViewById(R.id.firm_fail_again).setOnClickListener(onClickListener);
		findViewById(R.id.title).setOnClickListener(onClickListener);
		checkView = findViewById(R.id.fw_check);//检测更新
		checkHintView = (TextView) findViewById(R.id.firm_check_hint);
		findedView = findViewById(R.id.fw_fined);//找到更新
		findFailView = findViewById(R.id.fw_fail);//更新失败
		upgradeView = findViewById(R.id.fw_upgrade);//更新中
		ratioView  = (TextView) findViewById(R.id.firm_upgrade_ratio);
		progressBar  = (ProgressBar) findViewById(R.id.firm_upgrade_progress);
		firmUpgradeHint = (TextView)findViewById(R.id.firm_upgrade_hint);
		firmUpdateBar  = (ProgressBar) findViewById(R.id.firm_update_bar);

		firmSendAHint = (TextView)findViewById(R.id.firm_send_A_hint);
		noExit = (TextView) findViewById(R.id.firm_no_exit);
		bleStateTV = (TextView) findViewById(R.id.firm_ble_state);
		CharsAndServices charsAndServices = CharsAndServices.instance();
		charsAndServices.getUpdateService();
		// A device that exposes the update service but not the info service is treated as already
		// in slot A.
		if (charsAndServices.getInfoService()==null&&charsAndServices.getUpdateService()!=null) {
			type = TYPE_A;
		}
		mCharBlock = charsAndServices.getUpdateChars();
		// Block writes and connection requests share one characteristic.
		mCharConnReq = mCharBlock;
		mCharIdentify = charsAndServices.getVersionChars();

		btManager = BTManager.instances(this);
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.ralrotix.youbu.action.ble.FW_FAILED_WRIT");
		intentFilter
				.addAction("com.ralrotix.youbu.action.ble.FW_SUCCESSFUL_WRITE");
		intentFilter.addAction("com.ralrotix.youbu.action.ble.FW_SEND_NEXT");
		intentFilter.addAction("com.ralrotix.youbu.action.ble.FW_NEW_VALUE");
		intentFilter.addAction("com.ralrotix.youbu.action.BLE_STATE_CHANGE");
		// Unregistered in onDestroy; onReceive acts only on the state-change and new-value
		// actions.
		registerReceiver(broadcastReceiver, intentFilter);
	}

	private void showSendA(boolean isShow){
		if (isShow) {
			firmUpgradeHint.setVisibility(View.INVISIBLE);
			firmUpdateBar.setVisibility(View.VISIBLE);
			firmSendAHint.setVisibility(View.VISIBLE);
			setConnectState("正在重启后台服务");
		} else {
			setConnectState("");
			firmUpgradeHint.setVisibility(View.VISIBLE);
			firmUpdateBar.setVisibility(View.INVISIBLE);
			firmSendAHint.setVisibility(View.INVISIBLE);
		}
	}
	/**
	 * Shows the found view again so the upgrade button can retry, with a failure message in the
	 * status line.
	 */
	private void showUpdateFaile() {
		onFinded();
		firmUpgradeHint.setVisibility(View.INVISIBLE);
		firmUpdateBar.setVisibility(View.INVISIBLE);
		firmSendAHint.setVisibility(View.INVISIBLE);
		setConnectState("升级失败，请重试");
	}

	@Override
	protected void onResume() {
		super.onResume();
		
	}

	@Override
	public void dismissLoadingDialog() {
		super.dismissLoadingDialog();
		handler.removeMessages(H_DISMISS_LOADING_DIALOG);
	}

	@Override
	public void showLoadingDialog() {
		super.showLoadingDialog();
		// The loading dialog times out after 12 seconds: the posted message dismisses it and
		// reports failure unless dismissLoadingDialog removes it first.
		handler.sendEmptyMessageDelayed(H_DISMISS_LOADING_DIALOG, 12000);
	}

	public void loadWebVersion(String device, char type,  int currentVersion) {
		if (TextUtils.isEmpty(device)) {
			O.show(this, "获取设备信息失败");
			O.o(TAG, "loadWebVersion() device == null");
			dismissLoadingDialog();
			handler.removeMessages(H_DISMISS_LOADING_DIALOG);
			return;
		}
		//去掉后缀UP
		device = device.replace("_UP", "");
		// The result arrives later in onInfoRequestListener; nothing is returned here.
		FwUdateManager fwUdateManager = new FwUdateManager(this);
		fwUdateManager.checkUpdate(onInfoRequestListener, device, type, currentVersion);
	}

	private void versionsBack(FwUdateInfo fwUdateInfo) {
		O.o(TAG, "" + fwUdateInfo);
		FwUdateInfo.Version version = fwUdateInfo.data.newVersion;
		// No newer version means the device is current; otherwise the file is downloaded and its
		// MD5 is checked in the listener.
		if (version==null) {
			onCheck(false);
			dismissLoadingDialog();
		} else {
			FwUdateManager fwUdateManager = new FwUdateManager(this);
			fwUdateManager.downloadFile(this, onInfoRequestListener,
					version.name, version.md5);
		}
	}
	
	public void checkNewVersion() {
		CharsAndServices charsAndServices = CharsAndServices.instance();
		if (charsAndServices.getUpdateService()==null) {
			O.show(this, "特征值错误");
		} else {
			// The reply comes back as an FW_NEW_VALUE broadcast; if none arrives, the 12-second
			// dialog timeout reports failure.
			sendVersion();
			showLoadingDialog();

		}
	
	}
	public void startUpgrade() {
		isClickUpgrade = false;
		// loadFile returns false only when the file cannot be opened or read, and then nothing
		// else happens.
		if (loadFile(file, false)) {
			responseIndex = -1;
			startProgramming();
		}
	
	}
	
	public static void sendNextBlock(byte[] value) {
		// Only two-byte notifications are block requests; the index is posted to the handler so
		// that all progress state changes on the main thread.
		if (value.length == 2) {
			int i = UtilSystem.bytesToInt(new byte[] {
					value[ 1],value[ 0], });
			O.o(TAG, "---------" + i);
			if (null!=fwUpdateActivity) {

				fwUpdateActivity.handler.sendMessage(fwUpdateActivity.handler
						.obtainMessage(fwUpdateActivity.H_SEND_NEXT, i, 0));
			}

		}
	}
	private void setConnectState(String msg){
		bleStateTV.setVisibility(View.VISIBLE);
		bleStateTV.setText(msg);
	}
	private void setBleSate(int bleState) {
		switch (bleState) {
		case YoubuApplication.BLE_STATE_NO_BOND:
			setConnectState("未绑定");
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
			//获取成功，看是否要升级
			CharsAndServices charsAndServices = CharsAndServices.instance();
			mCharBlock = charsAndServices.getUpdateChars();
			mCharConnReq = mCharBlock;
			mCharIdentify = charsAndServices.getVersionChars();
			if (isClickUpgrade) {
				startUpgrade();
			}

			break;
		default:

			break;
		}
	}

	/**
	 * onCheck, onFinded, onFindFail and onUpgrade each leave exactly one of the four panels
	 * visible.
	 */
	public void onCheck(boolean hint) {
		if (hint) {
			checkHintView.setVisibility(View.INVISIBLE);
		} else {
			checkHintView.setVisibility(View.VISIBLE);
			checkHintView.setText("你的设备版本已是最新");
		}
		
		checkView.setVisibility(View.VISIBLE);
		findedView.setVisibility(View.GONE);
		findFailView.setVisibility(View.GONE);
		upgradeView.setVisibility(View.GONE);
	}
	
	public void onFinded() {
		checkView.setVisibility(View.GONE);
		findedView.setVisibility(View.VISIBLE);
		findFailView.setVisibility(View.GONE);
		upgradeView.setVisibility(View.GONE);
		setConnectState("");
		firmUpgradeHint.setVisibility(View.VISIBLE);
		firmUpdateBar.setVisibility(View.INVISIBLE);
		firmSendAHint.setVisibility(View.INVISIBLE);
		
	}

	public void onFindFail() {
		checkView.setVisibility(View.GONE);
		findedView.setVisibility(View.GONE);
		findFailView.setVisibility(View.VISIBLE);
		upgradeView.setVisibility(View.GONE);
	}
	public void onUpgrade() {
		checkView.setVisibility(View.GONE);
		findedView.setVisibility(View.GONE);
		findFailView.setVisibility(View.GONE);
		upgradeView.setVisibility(View.VISIBLE);
		// The do-not-exit hint stays until displayStats sees more than 99.8 percent.
		noExit.setVisibility(View.VISIBLE);
	}
	@Override
	public void onDestroy() {
		O.o(TAG, "onDestroy");
		super.onDestroy();
		
		// Cleared first so that late acknowledgements from sendNextBlock are dropped.
		fwUpdateActivity = null;
		
		UpdateHistoryService.onFwUpdate = false;
		if (mTimerTask!=null) {
			mTimerTask.cancel();
		}
		mTimer = null;
		btManager = null;
		handler.removeMessages(H_SEND_NEXT);
		handler.removeMessages(H_VERSIONS_CALL_BACK);
		handler.removeMessages(H_RE_SEND);
		handler.removeMessages(H_DISMISS_LOADING_DIALOG);
		handler.removeMessages(H_CHECK_UPDATE);
		// The timer is stopped only in timer mode and only mid-session, because stopProgramming
		// needs mTimer and mTimerTask set.
		if (!isSafe&&mProgramming) {
			mProgramming = false;
			stopProgramming();
		}
		
		unregisterReceiver(broadcastReceiver);


	}

	/*--------------------------- File utilities --------------------------*/
	/**
	 * Load file to buffer and read the image header.
	 * 
	 * @return true if the file was read
	 */
	private boolean loadFile(String file, boolean isAsset) {
		boolean fSuccess = false;
		try {
			InputStream inputStream;
			
			if (isAsset) {
				inputStream = getAssets().open(file);
			} else {

				File path = new File(file);
				
				inputStream = new FileInputStream(path);
				
			}
			// A single read call fills the buffer from offset 0; header fields are then taken from
			// bytes 4-5 (version), 6-7 (length) and 8-11 (unique id).
			inputStream.read(mFileBuffer, 0, mFileBuffer.length);
			inputStream.close();
		} catch (IOException e) {
			O.o(TAG, "File open failed: " + file + "\n");
			return fSuccess;
		}
		fSuccess = true;
		byte[] verBytes = { mFileBuffer[4 + 1], mFileBuffer[4 + 0] };
		byte[] lenBytes = { mFileBuffer[6 + 1], mFileBuffer[6 + 0] };
		mFileImgHdr.ver = (short) UtilSystem.bytesToInt(verBytes);
		mFileImgHdr.len = UtilSystem.bytesToInt(lenBytes);
		System.arraycopy(mFileBuffer, 8, mFileImgHdr.uid, 0, 4);
		return fSuccess;
	}
	
	private void sendVersion(){
		// 1+1+4+4+1+1 gives a 12-byte record with every byte zero, written as a version query.
		byte[] data = new byte[1 + 1 + 4 + 4 + 1 + 1];
		writeCharacteristic(BtKeys.VERSION_CHAR_UUID, data);
	}

	private void startProgramming() {
		O.o(TAG, "Programming started\n");
		// mProgInfo.reset must follow loadFile because it computes nBlocks from mFileImgHdr.len.
		mProgramming = true;
		startTime = System.currentTimeMillis();
		sendBinFileVersion();
		mProgInfo.reset();
		
		if (isSafe) {

			handler.sendEmptyMessageDelayed(H_RE_SEND, RE_SEND);
		} else {
			mTimer = null;
			mTimer = new Timer();
			mTimerTask = new ProgTimerTask();
			mTimer.scheduleAtFixedRate(mTimerTask, 0, PKT_INTERVAL);
		}
		
	}

	private void sendBinFileVersion() {
		byte[] data = new byte[1 + 1 + 4 + 4 + 1 + 1];
		// Header record: bytes 0-1 version, 2-3 length, each low byte first, 4-7 the unique id,
		// and the rest zero.
		data[0] = Conversion.loUint16(mFileImgHdr.ver);
		data[1] = Conversion.hiUint16(mFileImgHdr.ver);
		data[2] = Conversion.loUint16((short) (mFileImgHdr.len));
		data[3] = Conversion.hiUint16((short) (mFileImgHdr.len));
		System.arraycopy(mFileImgHdr.uid, 0, data, 4, 4);
		mCharIdentify.setValue(data);
		writeCharacteristic(BtKeys.VERSION_CHAR_UUID, data);
	}
	/**
	 * Sends the block the device asked for. For iBlocks 3, iBytes is 48, bytes 0-1 are 3 and 0,
	 * and file bytes 48-63 fill the payload.
	 */
	private void onSendBlock(int iBlocks) {
		if(iBlocks==0){
			onUpgrade();
		}
		if (responseIndex >= mProgInfo.nBlocks) {
			mProgramming = false;
			handler.removeMessages(H_RE_SEND);
		} else {
			// Armed before the write so that a lost block is repeated after RE_SEND milliseconds.
			handler.sendEmptyMessageDelayed(H_RE_SEND, RE_SEND);
			displayStats(iBlocks);
			
			mProgInfo.iBlocks = (short) iBlocks;
			mProgInfo.iBytes = OAD_BLOCK_SIZE * iBlocks;

			if (mProgInfo.iBlocks < mProgInfo.nBlocks) {
				mProgramming = true;

				mOadBuffer[0] = Conversion.loUint16(mProgInfo.iBlocks);
				mOadBuffer[1] = Conversion.hiUint16(mProgInfo.iBlocks);

				System.arraycopy(mFileBuffer, mProgInfo.iBytes, mOadBuffer, 2,
						OAD_BLOCK_SIZE);
				int sum = 0;
				for (int i = 2; i < OAD_BLOCK_SIZE + 2; i++) {
					sum += UtilSystem.byteToInt(mOadBuffer[i]);
				}
				// Only the low 8 bits of the sum are kept, e.g. 0x1A3 gives 0xA3; whatever sign
				// byteToInt gives a byte, the sums differ by multiples of 256, so this byte is the
				// same.
				mOadBuffer[OAD_BLOCK_SIZE + 2] = (byte) sum;
				
				BleManagerService.fwWriteData(mOadBuffer);
				O.o(TAG,
						"nBlocks:" + mProgInfo.nBlocks + " len:"
								+ mFileImgHdr.len + " iBlocks:"

								+ mProgInfo.iBlocks);
			} else {
				if(responseIndex<mProgInfo.nBlocks){
					mProgInfo.iBlocks = (short) responseIndex;
					mProgInfo.iBytes = OAD_BLOCK_SIZE * responseIndex;
				} else {
					mProgramming = false;
				}
				
			}

			mProgInfo.iTimeElapsed = mProgInfo.iTimeElapsed + PKT_INTERVAL;
		}

	}

	public void onSendEndBlock() {
		// A 19-byte record with index bytes 0xF0, 0xFF and all other bytes zero.
		byte[] data = new byte[OAD_BUFFER_SIZE];
		data[0] = Conversion.loUint16((short) 0xfff0);
		data[1] = Conversion.hiUint16((short) 0xfff0);

		BleManagerService.fwWriteData(data);
		O.o(TAG,
				"nBlocks:" + mProgInfo.nBlocks + " len:" + mFileImgHdr.len
						+ " iBlocks:" + mProgInfo.iBlocks);
	}

	/**
	 * Runs once per timer tick on the UI thread and sends at most one block. A responseIndex of
	 * 0xfff5 stops the timer and shows full progress.
	 */
	private void onBlockTimer() {
		if(responseIndex == 0xfff5){
			mProgramming = false;
			stopProgramming();
			sendBlockCount = 0;
			displayStats(mProgInfo.nBlocks);
			return;
		}
		
		if(type==TYPE_B){
			O.e(TAG, "没有切换到A区");
		}
		if(mProgInfo.iBlocks==0){
			onUpgrade();
		}
		displayStats(mProgInfo.iBlocks);
		if (mProgInfo.iBlocks == mProgInfo.nBlocks - 1) {
			//最后一块重复发送，但每21次计时只发一次
			if (sendBlockCount>20) {
				sendBlockCount = 0;
			}
			if (sendBlockCount!=0) {
				sendBlockCount++;
				return;
			} else {
				sendBlockCount++;
			}
			
		}
		//发送进度超前应答太多或落后于应答时，从应答位置继续发送
		if (mProgInfo.iBlocks - responseIndex > 20 ||  responseIndex>mProgInfo.iBlocks) {
			mProgInfo.iBlocks = (short) responseIndex;
			mProgInfo.iBytes = OAD_BLOCK_SIZE * responseIndex;
		}


		if (btManager.isConnected()) {
			if (mProgInfo.iBlocks < mProgInfo.nBlocks) {
				mProgramming = true;
				mOadBuffer[0] = Conversion.loUint16(mProgInfo.iBlocks);
				mOadBuffer[1] = Conversion.hiUint16(mProgInfo.iBlocks);

				System.arraycopy(mFileBuffer, mProgInfo.iBytes, mOadBuffer, 2,
						OAD_BLOCK_SIZE);
				int sum = 0;
				for (int i = 2; i < OAD_BLOCK_SIZE + 2; i++) {
					sum += UtilSystem.byteToInt(mOadBuffer[i]);
				}
				mOadBuffer[OAD_BLOCK_SIZE + 2] = (byte) sum;

				BleManagerService.fwWriteData(mOadBuffer);
				
				// The index stops at the last block, so the next ticks repeat that block.
				if (mProgInfo.iBlocks < mProgInfo.nBlocks - 1) {
					mProgInfo.iBlocks++;
					mProgInfo.iBytes += OAD_BLOCK_SIZE;
				}

			} 

		}

		mProgInfo.iTimeElapsed = mProgInfo.iTimeElapsed + PKT_INTERVAL;
	}

	/**
	 * Negative indices (no request yet) leave the display unchanged. With 125 seconds elapsed the
	 * time reads 2:5, and 512 of 1024 blocks reads 50.00.
	 */
	private void displayStats(int iBlocks) {
		if(iBlocks<0){
			return;
		}
		long elapsedSeconds = (System.currentTimeMillis()-startTime)/1000;
		long second = elapsedSeconds%60;
		long minute = elapsedSeconds/60;
		String timeStr = second+"秒";
		if (minute>0) {
			timeStr = minute+":"+timeStr;
		}
		timeStr = "耗时"+timeStr;

		// Calculate progress
		double ratio = (double) iBlocks / mProgInfo.nBlocks * 100;
		// Capped so that indices past nBlocks never show more than 100 percent.
		if(ratio>100){
			ratio = 100;
		}
		if (ratio>99.8) {
			O.o(TAG, "======99.8");
			noExit.setVisibility(View.INVISIBLE);
		} else  if (ratio<0.1) {
			noExit.setVisibility(View.VISIBLE);
		}
		ratioView.setText(getFormat(ratio)+"%"+"\n"+timeStr);
		progressBar.setMax(mProgInfo.nBlocks);
		progressBar.setProgress(iBlocks);
	}

	private String getFormat(double value){
		 
		DecimalFormat df = new DecimalFormat("0.00");
	    return df.format(value);
	}

	private void setConnectionParameters() {
		// Bytes 0-1 and 2-3 both carry OAD_CONN_INTERVAL, bytes 6-7 OAD_SUPERVISION_TIMEOUT, each
		// low byte first; bytes 4-5 stay zero.
		byte[] value = new byte[8];
		value[0] = Conversion.loUint16(OAD_CONN_INTERVAL);
		value[1] = Conversion.hiUint16(OAD_CONN_INTERVAL);
		value[2] = Conversion.loUint16(OAD_CONN_INTERVAL);
		value[3] = Conversion.hiUint16(OAD_CONN_INTERVAL);
		value[6] = Conversion.loUint16(OAD_SUPERVISION_TIMEOUT);
		value[7] = Conversion.hiUint16(OAD_SUPERVISION_TIMEOUT);
		BleManagerService.fwWriteData(value);
	}
	
	public void writeCharacteristic(String uuid, byte[] writeBytes) {
		// Any exception from the write is logged and swallowed, so callers cannot tell that the
		// write failed.
		try {
			btManager.writeData(uuid, writeBytes);

		} catch (Exception e) {
			O.e(TAG, e.getMessage(), e);
		}
	}

	private void stopProgramming() {
		// Precondition: mTimer and mTimerTask were created by startProgramming in timer mode.
		mTimer.cancel();
		mTimer.purge();
		mTimerTask.cancel();

		mTimerTask = null;
		mProgramming = false;	
	}

	/*-----------------------------------------------------------------------*/
	private class ImgHdr {
		// Image version
		short ver;
		int len;

		// Image unique ID
		byte uid[] = new byte[4];

		// Image type
		Character imgType;
	}

	/**
	 * iBlocks/iBytes track the next block and its byte offset in mFileBuffer, always with iBytes =
	 * 16 × iBlocks.
	 */
	private class ProgInfo {
		int iBytes = 0;
		short iBlocks = 0;
		short nBlocks = 0;
		int iTimeElapsed = 0;
		int mTick = 0;

		void reset() {
			this.iBytes = 0;
			this.iBlocks = 0;
			this.iTimeElapsed = 0;
			this.mTick = 0;
			// E.g. a header length of 1024 gives 256 blocks.
			this.nBlocks = (short) (mFileImgHdr.len / HAL_FLASH_WORD_SIZE);
		}
	}

	/**
	 * Runs on the Timer thread and hands each tick to the UI thread. While responseIndex is -1 it
	 * rewrites the header; once a block has been requested it calls onBlockTimer.
	 */
	private class ProgTimerTask extends TimerTask {
		int sendVersionCount = 0;

		@Override
		public void run() {
			if (mProgramming) {

				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						int iBlocks = responseIndex;
						if(iBlocks==-1){
							if (sendVersionCount==0) {
								sendBinFileVersion();
							} else {
								sendBlockCount++;
							}
							
						
							if (sendBlockCount==20) {
								sendBlockCount=0;
							}
						}else{
							
							onBlockTimer();
							return;
							
						}

					}
				});

			
			}

		}
	}

	/**
	 * Splits a short into bytes, low first: 0x1234 gives 0x34 and 0x12; 0xfff0 gives 0xF0 and
	 * 0xFF, since the sign-extending shift keeps the high byte.
	 */
	static class Conversion {
		/**
		 * Returns the low byte of a short word
		 */
		public static byte loUint16(short v) {
			return (byte) (v & 0xFF);
		}

		/**
		 * Returns the high byte of a short word
		 */
		public static byte hiUint16(short v) {
			return (byte) (v >> 8);
		}
	}

}
