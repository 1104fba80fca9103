/*
 * Password reset by SMS code: the user requests a code for a username and phone, then submits the
 * code with a new password entered twice. Both requests go through UserInfoManager and report to
 * one listener, which tells them apart by the SEND_CODE tag. Requesting a code disables the code
 * button and starts a once-per-second timer that counts down on its label. The countdown ending or
 * a failed code request restores the button through stopSendCode.
 */
package com.ralrotix.youbu;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import com.ralrotix.base.net.OnInfoRequestListener;
import com.ralrotix.base.net.ResultInfo;
import com.ralrotix.base.util.O;
import com.ralrotix.base.util.UtilMd5;
import com.ralrotix.youbu.datacenter.UserInfoManager;

import java.util.Timer;
import java.util.TimerTask;

public class UpdatePwdByPhoneActivity extends Activity{
	
	public static final String USERNAME = "USERNAME";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_update_pwd_by_phone);
		
		usernameEdit = (EditText)findViewById(R.id.pwd_phone_username);
		String username = getIntent().getStringExtra(USERNAME);
		if(!TextUtils.isEmpty(username)){
			usernameEdit.setText(username);
		}
		
		phoneEdit = (EditText)findViewById(R.id.pwd_phone_phone);
		codeEdit = (EditText)findViewById(R.id.pwd_phone_code);
		codeBtn = (Button)findViewById(R.id.pwd_phone_code_btn);
		codeBtn.setOnClickListener(onClickListener);
		findViewById(R.id.pwd_phone_ok).setOnClickListener(onClickListener);
		
		passwordEdit = (EditText)findViewById(R.id.pwd_phone_pwd);
		confirmEdit = (EditText)findViewById(R.id.pwd_phone_confirm);
	}
	
	private View.OnClickListener onClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.pwd_phone_code_btn:
				sendCode();
				break;
				
			// The password checks run only after username and phone pass. setPwd must run before
			// checkConfirm, because it stores the password that checkConfirm compares, and the &&
			// skips the mismatch message when the length is already wrong. The new password is
			// sent as its 32-character MD5 hash, with the country code fixed to 86.
			case R.id.pwd_phone_ok:
				String username = usernameEdit.getText().toString();
				String phone = phoneEdit.getText().toString();
				String code = codeEdit.getText().toString();
				if(TextUtils.isEmpty(username)){
					O.show(UpdatePwdByPhoneActivity.this, "用户名不能为空");
				}else if(TextUtils.isEmpty(phone)){
					O.show(UpdatePwdByPhoneActivity.this, "电话号码不能为空");
				}else if(setPwd() && checkConfirm()){
					if(TextUtils.isEmpty(code)){
						O.show(UpdatePwdByPhoneActivity.this, "认证码不能为空");
					}else{
						UserInfoManager manager = new UserInfoManager(UpdatePwdByPhoneActivity.this);
						manager.updatePwdByPhone(onInfoRequestListener, username, "86", phone, code, UtilMd5.get32MD5(password));
					}
				}
				break;

			case R.id.back:
				finish();
				break;
			}
		}
	};
	
	private OnInfoRequestListener onInfoRequestListener = new OnInfoRequestListener() {
		
		@Override
		public void onInfoRequest(ResultInfo info, Object tag) {
			if(info.status == ResultInfo.STATUS_SUCCEED){
				// A successful code request changes nothing here, leaving the countdown running.
				if(!SEND_CODE.equals(tag)){
					AlertDialog.Builder builder = new AlertDialog.Builder(UpdatePwdByPhoneActivity.this);
					builder.setTitle("提示");
					builder.setMessage("密码修改成功");
					builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							finish();
						}
					});
					builder.create().show();
				}
			}else if(info.status == ResultInfo.STATUS_ERROR || info.status == ResultInfo.STATUS_TIMEOUT){
				O.show(UpdatePwdByPhoneActivity.this, info.msg);
				
				if(SEND_CODE.equals(tag)){
					stopSendCode();
				}
			}else{
				O.show(UpdatePwdByPhoneActivity.this, info.msg);
				
				if(SEND_CODE.equals(tag)){
					stopSendCode();
				}
			}
		}
	};
	
	private void stopSendCode(){
		stopTimer();
		codeBtn.setText("获取认证码");
		codeBtn.setBackgroundResource(R.color.code_btn_off);
		codeBtn.setClickable(true);
	}
	
	/**
	 * Nulls both fields after cancelling, so repeated calls do nothing and sendCode can call it
	 * first without stacking timers.
	 */
	private void stopTimer(){
		if (timer != null) {
			timer.cancel();
			timer.purge();
			timer = null;
		}
		if (timerTask != null) {
			timerTask.cancel();
			timerTask = null;
		}
	}
	
	private EditText usernameEdit;
	private EditText phoneEdit;
	private EditText codeEdit;
	private Button codeBtn;
	private EditText passwordEdit;
	private EditText confirmEdit;
	private String password;
	
	/**
	 * Returns false and shows a mismatch message unless the confirmation equals the password last
	 * stored by setPwd.
	 */
	private boolean checkConfirm(){
		boolean ret = true;
		String secend = confirmEdit.getText().toString();
		if(!(secend != null && secend.equals(password))){
			ret = false;
			O.show(UpdatePwdByPhoneActivity.this, "两次输入密码不一致");
		}
		return ret;
	}
	
	/**
	 * Accepts 6 to 50 characters. For example, 5 gives the too-short message and 51 the too-long
	 * one, and both return false.
	 */
	private boolean setPwd(){
		boolean ret = false;
		password = passwordEdit.getText().toString();
		if(!TextUtils.isEmpty(password) && password.length() >= 6){
			if(password.length() > 50){
				O.show(UpdatePwdByPhoneActivity.this, "密码不能大于50位");
			}else{
				ret = true;
			}
		}else{
			O.show(UpdatePwdByPhoneActivity.this, "密码不能少于六位");
		}
		return ret;
	}
	
	private Timer timer;
	private TimerTask timerTask;
	
	/**
	 * Tag passed with the code request so the shared listener can tell its reply from the
	 * password-update reply.
	 */
	private String SEND_CODE = "SEND_CODE";
	/**
	 * Checks username, phone and the code field in that order before requesting. Once the request
	 * is sent, any running countdown is cancelled and a new one starts at once with the button
	 * disabled.
	 */
	private void sendCode(){
		Editable username = usernameEdit.getText();
		if(TextUtils.isEmpty(username)){
			O.show(UpdatePwdByPhoneActivity.this, "用户名不能为空");
		}else{
			Editable phone = phoneEdit.getText();
			if(TextUtils.isEmpty(phone)){
				O.show(UpdatePwdByPhoneActivity.this, "手机号不能为空");
			}else{
				String code = codeEdit.getText().toString();
				if(TextUtils.isEmpty(code.trim())){
					O.show(UpdatePwdByPhoneActivity.this, "认证码不能为空");
				}else{
					UserInfoManager manager = new UserInfoManager(UpdatePwdByPhoneActivity.this);
					manager.getUpdatePwdAuthCoder(onInfoRequestListener, username.toString(), phone.toString(), code, SEND_CODE);
					
					stopTimer();
					codeBtn.setBackgroundResource(R.color.code_btn_on);
					codeBtn.setClickable(false);
					timer = new Timer();
					timerTask = new CodeTimerTask();
					timer.scheduleAtFixedRate(timerTask, 0, 1000);
				}
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		View v = getWindow().peekDecorView();
		if(v != null){
			InputMethodManager inputmanger = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
			inputmanger.hideSoftInputFromWindow(v.getWindowToken(),0);
		}
	}

	/**
	 * Cancels the countdown so no tick posts to a destroyed activity.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		stopTimer();
	}
	
	/**
	 * Starts at 60. Each tick reads the count on the timer thread and posts the label update,
	 * which decrements it on the UI thread. The button shows 60 down to 1, and the first tick that
	 * sees 0 restores it through stopSendCode, which also cancels this task.
	 */
	class CodeTimerTask extends TimerTask{
		private int second = 60;
		@Override
		public void run() {
			if (second <= 0) {
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						stopSendCode();
					}
				});
			} else {
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						codeBtn.setText(second + "秒后可重复");
						second --;
					}
				});
			}
		}
	}
}
