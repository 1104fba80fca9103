/*
 * Signs a user in either with a typed username and password or through a QQ Zone or Sina Weibo
 * account, and opens the main screen on success. Every button goes to one click listener. The
 * password path checks the input and sends an MD5 of the password through LoginManager. The social
 * path authorizes the platform, takes its user id and sends that id as the openid. Every request
 * reports to one shared listener, which reads regiterType, openid and password as the last request
 * left them, so those fields must be set before a request is sent.
 */
package com.ralrotix.youbu;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.framework.utils.UIHandler;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qzone.QZone;

import com.ralrotix.base.net.OnInfoRequestListener;
import com.ralrotix.base.net.ResultInfo;
import com.ralrotix.base.util.O;
import com.ralrotix.base.util.UtilMd5;
import com.ralrotix.youbu.bean.Constant;
import com.ralrotix.youbu.bean.LoginInfo;
import com.ralrotix.youbu.datacenter.LoginManager;
import com.ralrotix.youbu.datacenter.Preferences;

import java.util.HashMap;

/**
 * 登陆界面
 */
public class LoginActivity extends com.ralrotix.base.ui.BaseActivity {

	private EditText userNameEdit, passwordEdit;
	private Button loginBtn, registerBtn, qqLogin, sinaLogin;
	/**
	 * Set only by qqLogin and sinaLogin, so that an unregistered reply can tell
	 * SettingInfoActivity which platform the account should be created for.
	 */
	private int regiterType;
	/**
	 * User id of the most recently authorized platform, forwarded as OPENID when the server
	 * answers NO_REGISTER.
	 */
	private String openid;
	/**
	 * Plain password from the last form login, kept so it can be stored with the login info on
	 * success; only its MD5 is sent to the server.
	 */
	private String password;
	/**
	 * Index of the recovery option picked in the forgot-password dialog, matching mItems: 0 is
	 * phone, 1 is email.
	 */
	private int singleChoiceID;
	private View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.login_login: {
				// Both fields are trimmed, so input of only spaces counts as empty in login() and
				// is rejected there.
				String username = userNameEdit.getText().toString().trim();
				String password = passwordEdit.getText().toString().trim();
				// 登陆
				login(username, password);
				break;
			}
			case R.id.login_register: {
				Intent intent = new Intent(LoginActivity.this,
						RegisterActivity.class);
				startActivity(intent);
				break;
			}
			case R.id.login_qq:
				authorize(new QZone(LoginActivity.this));
				break;
			case R.id.login_sina:
				authorize(new SinaWeibo(LoginActivity.this));
				break;
			// This title does not start a login; it only calls Constant.changeURL().
			case R.id.login_other_title:
				Constant.changeURL();
				break;
			
			case R.id.login_forget://显示找回密码的方式
				showDialog();
				break;
			default:
				break;

			}
		}

	};

	// QQ登陆
	private static final int MSG_USERID_FOUND = 1;
	/**
	 * Message codes that callback maps to toasts, delivered through UIHandler; they only need to
	 * differ from each other.
	 */
	private static final int MSG_LOGIN = 2;
	private static final int MSG_AUTH_CANCEL = 3;
	private static final int MSG_AUTH_ERROR = 4;
	private static final int MSG_AUTH_COMPLETE = 5;
	private static final String TAG = "LoginActivity";

	

	/**
	 * Shows one toast per message code. MSG_LOGIN formats the platform name carried in msg.obj
	 * into the logining string. Returning false lets the message go on to any further handling.
	 */
	private Handler.Callback callback = new Handler.Callback() {
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_USERID_FOUND: {
				Toast.makeText(LoginActivity.this, R.string.userid_found,
						Toast.LENGTH_SHORT).show();
			}
				break;
			case MSG_LOGIN: {
				String text = getString(R.string.logining, msg.obj);
				Toast.makeText(LoginActivity.this, text, Toast.LENGTH_SHORT)
						.show();
			}
				break;
			case MSG_AUTH_CANCEL: {
				Toast.makeText(LoginActivity.this, R.string.auth_cancel,
						Toast.LENGTH_SHORT).show();
			}
				break;
			case MSG_AUTH_ERROR: {
				Toast.makeText(LoginActivity.this, R.string.auth_error,
						Toast.LENGTH_SHORT).show();
			}
				break;
			case MSG_AUTH_COMPLETE: {
				Toast.makeText(LoginActivity.this, R.string.auth_complete,
						Toast.LENGTH_SHORT).show();
			}
				break;
			}
			return false;
		}
	};

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//检测设备是否支持BluetoothLE
		final  boolean hasBLE = getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE) ;
		// Without Bluetooth LE support the user is told so and the activity is finished.
		if(!hasBLE){
			O.show(LoginActivity.this, "你的手机不支持蓝牙4.0");
			finish();
		}
		// Initialized here, before any button can create a Platform for authorize().
		ShareSDK.initSDK(this, "YOUR_SHARESDK_APP_KEY");
		setContentView(R.layout.activity_login);
		userNameEdit = (EditText) findViewById(R.id.login_username);
		passwordEdit = (EditText) findViewById(R.id.login_password);
		loginBtn = (Button) findViewById(R.id.login_login);
		registerBtn = (Button) findViewById(R.id.login_register);
		qqLogin = (Button) findViewById(R.id.login_qq);
		sinaLogin = (Button) findViewById(R.id.login_sina);

		loginBtn.setOnClickListener(onClickListener);
		registerBtn.setOnClickListener(onClickListener);
		qqLogin.setOnClickListener(onClickListener);
		registerBtn.setOnClickListener(onClickListener);
		sinaLogin.setOnClickListener(onClickListener);
		findViewById(R.id.login_forget).setOnClickListener(onClickListener);
		findViewById(R.id.login_other_title).setOnClickListener(onClickListener);
	}

	/**
	 * Refills the form from saved preferences each time the screen comes back; the password is
	 * filled in only when a username is saved as well.
	 */
	protected void onResume() {
		super.onResume();
		String userName = Preferences.getUserName(this);
		if (!TextUtils.isEmpty(userName)) {
			userNameEdit.setText(userName);
		}
		String password = Preferences.getPassword(this);
		if (!TextUtils.isEmpty(userName) && !TextUtils.isEmpty(password)) {
			passwordEdit.setText(password);
		}
	}

	/**
	 * If the platform already holds a valid session with a user id, login starts at once with that
	 * id. Otherwise platformActionListener is registered, SSOSetting(true) is applied and showUser
	 * is called; its result arrives in onComplete and reaches login(Platform) through handler.
	 */
	private void authorize(Platform plat) {
		if (plat.isValid()) {
			String userId = plat.getDb().getUserId();
			if (!TextUtils.isEmpty(userId)) {
				UIHandler.sendEmptyMessage(MSG_USERID_FOUND, callback);
				login(plat.getName(), userId, null);
				login(plat);
				return;
			}
		}
		plat.setPlatformActionListener(platformActionListener);
		plat.SSOSetting(true);
		plat.showUser(null);
	}

	// 显示正在登陆的提示
	private void login(String plat, String userId,
			HashMap<String, Object> userInfo) {
		// Posts MSG_LOGIN with the platform name as obj, so callback can show that name in the
		// logining toast.
		Message msg = new Message();
		msg.what = MSG_LOGIN;
		msg.obj = plat;
		UIHandler.sendMessage(msg, callback);
	}

	// 用第三方平台账号登陆
	private void login(Platform plat) {
		// openid is stored before the request because the shared listener reads it if the server
		// answers NO_REGISTER. Any platform other than QZone is sent as a Sina login.
		openid = plat.getDb().getUserId();
		if (QZone.NAME.equals(plat.getName())) {
			qqLogin(plat.getDb().getUserId());
		} else {
			sinaLogin(plat.getDb().getUserId());
		}
		// Clears the stored platform session after its id is read, so the next tap on the same
		// button skips the early return in authorize() and goes through showUser again.
		plat.removeAccount();
	}

	// 授权回调
	private PlatformActionListener platformActionListener = new PlatformActionListener() {

		@Override
		public void onComplete(Platform plat, int action,
				HashMap<String, Object> res) {
			// Hands the platform to handler, so login(Platform), which shows a dialog and starts
			// the request, runs on the thread that created handler, which is the activity's
			// thread.
			handler.sendMessage(handler.obtainMessage(LOGIN, plat));
			O.o(TAG, "plat:" + plat + " action:" + action
					+ " res:" + res);
		}

		@Override
		public void onError(Platform plat, int action, Throwable t) {
			O.o(TAG, "plat:" + plat + " action:" + action
					+ " arg2:" + t);
			UIHandler.sendEmptyMessage(MSG_AUTH_ERROR, callback);
		}

		@Override
		public void onCancel(Platform plat, int action) {

		}
	};

	/**
	 * Message code read only by handler, separate from the codes that callback handles.
	 */
	private final int LOGIN = 100;

	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case LOGIN:
				Platform plat = (Platform) msg.obj;
				login(plat);
				break;
			}
		}
	};

	// 请求登陆

	public void login(String username, String password) {

		// The username is checked first, so when both fields are empty only the username message
		// is shown.
		if (TextUtils.isEmpty(username)) {
			O.show(this, "用户名不能为空");
		} else if (TextUtils.isEmpty(password)) {
			O.show(this, "密码不能未空");
		} else {
			// The plain password is kept for setLoginInfo on success; the server receives get32MD5
			// of it instead.
			this.password = password;
			showLoadingDialog();
			LoginManager loginManager = new LoginManager(this);
			loginManager.login(onInfoRequestListener, username,
					UtilMd5.get32MD5(password));
		}
	}

	// 请求QQ登陆

	public void qqLogin(String openid) {
		// Set before sending, so an unregistered reply passes the QQ type to SettingInfoActivity.
		this.regiterType = SettingInfoActivity.QQ_REGISTER;
		showLoadingDialog();
		LoginManager loginManager = new LoginManager(this);
		loginManager.qqlogin(onInfoRequestListener, openid);
	}

	// 请求新浪微博登陆

	public void sinaLogin(String openid) {
		// Same as qqLogin, but it marks the Sina register type before the request.
		regiterType = SettingInfoActivity.SINA_REGISTER;
		showLoadingDialog();
		LoginManager loginManager = new LoginManager(this);
		loginManager.sinalogin(onInfoRequestListener, openid);
	}

	// 登录监听
	private OnInfoRequestListener onInfoRequestListener = new OnInfoRequestListener() {
		@Override
		public void onInfoRequest(ResultInfo info, Object tag) {
			// The loading dialog is hidden on every result, before the status is checked.
			dismissLoadingDialog();
			if (info.status == ResultInfo.STATUS_SUCCEED) {
				LoginInfo loginInfo = (LoginInfo) info;
				YoubuApplication youbuApplication = (YoubuApplication) getApplication();
				// On success the application keeps the LoginInfo together with the remembered
				// password. The main screen then opens, and finish() closes this one so that it is
				// not left on the stack.
				youbuApplication.setLoginInfo(loginInfo, password);
				Intent intent = new Intent(LoginActivity.this,
						MainActivity.class);
				startActivity(intent);
				finish();

			} else if (info.status == LoginInfo.NO_REGISTER) {
				// NO_REGISTER opens SettingInfoActivity with the register type and openid of the
				// last social attempt; this screen is not finished, so it stays underneath.
				Intent intent = new Intent(LoginActivity.this,
						SettingInfoActivity.class);
				intent.putExtra("REGISTER_TYPE", regiterType);
				intent.putExtra("OPENID", openid);
				startActivity(intent);
			} else {
				// Any other status shows the message the server returned.
				O.show(LoginActivity.this, info.msg);
			}
		}
	};

	/**
	 * The order of these options fixes what singleChoiceID means: index 0 is phone, index 1 is
	 * email.
	 */
	private final String[] mItems = { "通过手机号找回密码", "通过邮箱找回密码" };

	
	
	private void showDialog() {
		// Reset to 0 because the dialog preselects item 0, so pressing OK without touching the
		// list picks phone recovery.
		this.singleChoiceID = 0;
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("请选择找回密码方式");
		builder.setSingleChoiceItems(mItems, 0,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						O.o(TAG, which + "");
						singleChoiceID = which;
					}
				});
		builder.setPositiveButton("确定",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						if (singleChoiceID == 1) {// 邮箱
							Intent intent = new Intent(LoginActivity.this,
									UpdatePwdByEmailActivity.class);
							// The username is passed to the email page only when the field is
							// non-empty, while the phone page receives the field text even when it
							// is empty.
							Editable username = userNameEdit.getText();
							if(!TextUtils.isEmpty(username)){
								intent.putExtra("USERNAME", username.toString());
							}
							startActivity(intent);
						} else if (singleChoiceID == 0) {// 手机
							String username = userNameEdit.getText().toString();
							UpdatePwdByPhonePage phonePage=new UpdatePwdByPhonePage(username);
							phonePage.show(LoginActivity.this);
						}
					}
				});
		builder.setNegativeButton("取消", null);
		builder.create().show();
	}
}
