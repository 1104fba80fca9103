/*
 * Screen for requesting a password-reset email: the user enters a username, which may be prefilled
 * from the USERNAME intent extra, and an email, and UserInfoManager sends the request. The reply
 * arrives in onInfoRequestListener. On success it shows a dialog that closes the screen, on error
 * or timeout a short message, and for any other status the server message inline.
 */
package com.ralrotix.youbu;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.ralrotix.base.net.OnInfoRequestListener;
import com.ralrotix.base.net.ResultInfo;
import com.ralrotix.base.util.O;
import com.ralrotix.youbu.datacenter.UserInfoManager;

public class UpdatePwdByEmailActivity extends Activity {
	
	/**
	 * Intent extra key holding a username to prefill; an empty or missing value leaves the field
	 * blank.
	 */
	public static final String USERNAME = "USERNAME";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_update_pwd_by_email);
		
		findViewById(R.id.pwd_email_ok).setOnClickListener(onClickListener);
		usernameEdit = (EditText)findViewById(R.id.pwd_emial_username);
		
		String username = getIntent().getStringExtra(USERNAME);
		if(!TextUtils.isEmpty(username)){
			usernameEdit.setText(username);
		}
		emailEdit = (EditText)findViewById(R.id.pwd_email_email);
		errorText = (TextView)findViewById(R.id.pwd_email_error);
		
		findViewById(R.id.back).setOnClickListener(onClickListener);
	}

	private EditText usernameEdit;
	private EditText emailEdit;
	private TextView errorText;

	/**
	 * peekDecorView returns null before the window is built, so the keyboard is hidden only when
	 * there is a window to take a token from.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		View v = getWindow().peekDecorView();
		if(v != null){
			InputMethodManager inputmanger = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
			inputmanger.hideSoftInputFromWindow(v.getWindowToken(),0);
		}
	}
	
	private View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			// Both fields must be non-empty; only then is the request sent, and any earlier inline
			// error is hidden until the new reply arrives.
			case R.id.pwd_email_ok:
				String username = usernameEdit.getText().toString();
				String email = emailEdit.getText().toString();
				if(TextUtils.isEmpty(username)){
					O.show(UpdatePwdByEmailActivity.this, "用户名不能为空");
				}else if(TextUtils.isEmpty(email)){
					O.show(UpdatePwdByEmailActivity.this, "邮箱不能为空");
				}else{
					UserInfoManager manager = new UserInfoManager(UpdatePwdByEmailActivity.this);
					manager.sendUpdatePwdEmail(onInfoRequestListener, username, email);
					
					errorText.setVisibility(View.INVISIBLE);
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
			// Confirming the dialog finishes the activity, returning the user to the previous
			// screen.
			if(info.status == ResultInfo.STATUS_SUCCEED){
				AlertDialog.Builder builder = new AlertDialog.Builder(UpdatePwdByEmailActivity.this);
				builder.setTitle("提示");
				builder.setMessage("邮件已经成功发到您的邮箱\n请进入邮箱完成操作");
				builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}
				});
				builder.create().show();
			}else if(info.status == ResultInfo.STATUS_ERROR || info.status == ResultInfo.STATUS_TIMEOUT){
				O.show(UpdatePwdByEmailActivity.this, info.msg);
			}else{
				errorText.setText(info.msg);
				errorText.setVisibility(View.VISIBLE);
			}
		}
	};
}
