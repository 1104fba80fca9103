/*
 * Asks for a phone number in a dialog and requests an SMS code for it. The constructor fixes the
 * username; show builds a new dialog on each call, and the callback of the SMS request decides
 * whether the flow moves on to the next screen.
 */
package com.ralrotix.youbu;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.InputType;
import android.text.TextUtils;
import android.widget.EditText;

import com.ralrotix.base.net.OnInfoRequestListener;
import com.ralrotix.base.net.ResultInfo;
import com.ralrotix.base.util.O;
import com.ralrotix.youbu.datacenter.UserInfoManager;

/**
 * 通过手机号找回密码的第一步：输入手机号，短信认证码服务把认证码发到这个手机，
 * 再打开 UpdatePwdByPhoneActivity（带上用户名）填认证码和新密码
 */
public class UpdatePwdByPhonePage {

	/**
	 * Passed unchanged to UpdatePwdByPhoneActivity under its USERNAME key.
	 */
	private final String username;

	public UpdatePwdByPhonePage(String username) {
		this.username = username;
	}

	public void show(final Context context) {
		final EditText phoneEdit = new EditText(context);
		phoneEdit.setId(R.id.pwd_phone_phone);
		phoneEdit.setHint("手机号");
		phoneEdit.setInputType(InputType.TYPE_CLASS_PHONE);
		new AlertDialog.Builder(context).setTitle("通过手机号找回密码").setView(phoneEdit)
				.setPositiveButton("获取认证码", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						String phone = phoneEdit.getText().toString().trim();
						// Blank or whitespace-only input is rejected after trimming; the dialog
						// has already closed, so the user must open it again.
						if (TextUtils.isEmpty(phone)) {
							O.show(context, "手机号不能为空");
							return;
						}
						new UserInfoManager(context).sendSmsCode(new OnInfoRequestListener() {
							@Override
							public void onInfoRequest(ResultInfo info, Object tag) {
								// The server's message is shown whatever the status; only
								// STATUS_SUCCEED opens the next screen.
								O.show(context, info.msg);
								if (info.status == ResultInfo.STATUS_SUCCEED) {
									Intent intent = new Intent(context, UpdatePwdByPhoneActivity.class);
									intent.putExtra(UpdatePwdByPhoneActivity.USERNAME, username);
									context.startActivity(intent);
								}
							}
						}, phone);
					}
				}).setNegativeButton("取消", null).show();
	}
}
