package com.ralrotix.youbu;

import android.content.Context;
import android.content.Intent;

/**
 * 通过手机号找回密码的入口：打开 UpdatePwdByPhoneActivity，带上用户名
 */
public class UpdatePwdByPhonePage {

	private final String username;

	public UpdatePwdByPhonePage(String username) {
		this.username = username;
	}

	public void show(Context context) {
		Intent intent = new Intent(context, UpdatePwdByPhoneActivity.class);
		intent.putExtra(UpdatePwdByPhoneActivity.USERNAME, username);
		context.startActivity(intent);
	}
}
