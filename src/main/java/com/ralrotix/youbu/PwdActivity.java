/*
 * Collects the old, new and confirmation password text, marks each field with a pass or fail
 * marker when it loses focus, and returns all three strings to the calling activity when the user
 * leaves. Focus changes on all three fields go through one shared listener that switches on the
 * view id. The on-screen back button and the hardware back key both call save(), which sets the
 * result and finishes. The markers are advisory only: save() returns the text whether or not the
 * checks passed.
 */
package com.ralrotix.youbu;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnFocusChangeListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.ralrotix.base.util.O;

public class PwdActivity extends Activity {
	/**
	 * Extra keys under which save() puts the three entered strings in the result intent.
	 */
	public static final String NEW_PWD = "NEW_PWD";
	public static final String OLD_PWD = "OLD_PWD";
	public static final String CONFIRM_PWD = "CONFIRM_PWD";
	
	private EditText newPwdEdit;
	private EditText oldPwdEdit;
	private EditText confirmEdit;
	/**
	 * Marker views whose background is switched between the available and no_available drawables
	 * and shown after their field loses focus.
	 */
	private View oldPwdAvailable;
	private View newPwdAvailable;
	private View confirmAvailable;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pwd);
		
		newPwdEdit = (EditText) findViewById(R.id.pwd_new_pwd);
		oldPwdEdit = (EditText) findViewById(R.id.pwd_old_pwd);
		confirmEdit = (EditText) findViewById(R.id.pwd_confirm);
		newPwdAvailable = findViewById(R.id.pwd_new_available);
		oldPwdAvailable = findViewById(R.id.pwd_old_available);
		confirmAvailable = findViewById(R.id.pwd_confirm_available);
		
		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				save();
			}
		});
		
		newPwdEdit.setOnFocusChangeListener(onFocusChangeListener);
		oldPwdEdit.setOnFocusChangeListener(onFocusChangeListener);
		confirmEdit.setOnFocusChangeListener(onFocusChangeListener);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// peekDecorView can return null when the window has no decor yet, so the keyboard is
		// hidden only when there is a window token to pass.
		View decorView = getWindow().peekDecorView();
		if (decorView != null) {
			InputMethodManager inputmanger = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			inputmanger.hideSoftInputFromWindow(decorView.getWindowToken(), 0);
		}
	}
	
	/**
	 * Gaining focus hides that field's marker, and losing focus runs its check. The old password
	 * fails only when empty, and a non-empty one shows no marker. The new password passes at 6 or
	 * more characters, so "abc12" (5) shows a message and the fail marker. The confirmation passes
	 * when the new password is non-empty and equal to it. A mismatch is marked only when the new
	 * password is non-empty, so with an empty new field the confirmation marker stays hidden.
	 */
	private OnFocusChangeListener onFocusChangeListener = new OnFocusChangeListener() {
		@Override
		public void onFocusChange(View view, boolean hasFocus) {
			switch (view.getId()) {
			case R.id.pwd_old_pwd:
				if (hasFocus) {
					oldPwdAvailable.setVisibility(View.GONE);
				} else {
					if (TextUtils.isEmpty(oldPwdEdit.getText())) {
						O.show(PwdActivity.this, "\u65e7\u5bc6\u7801\u4e0d\u80fd\u4e3a\u7a7a");
						oldPwdAvailable.setBackgroundResource(R.drawable.no_available);
						oldPwdAvailable.setVisibility(View.VISIBLE);
					}
				}
				break;
			case R.id.pwd_new_pwd:
				if (hasFocus) {
					newPwdAvailable.setVisibility(View.GONE);
				} else {
					if (!TextUtils.isEmpty(newPwdEdit.getText()) && newPwdEdit.getText().length() >= 6) {
						newPwdAvailable.setBackgroundResource(R.drawable.available);
						newPwdAvailable.setVisibility(View.VISIBLE);
					} else {
						O.show(PwdActivity.this, "\u5bc6\u7801\u957f\u5f97\u4e0d\u80fd\u5c0f\u4e8e6\u4f4d");
						newPwdAvailable.setBackgroundResource(R.drawable.no_available);
						newPwdAvailable.setVisibility(View.VISIBLE);
					}
				}
				break;
			case R.id.pwd_confirm:
				if (hasFocus) {
					confirmAvailable.setVisibility(View.GONE);
				} else {
					String newPwd = newPwdEdit.getText().toString();
					String confirm = confirmEdit.getText().toString();
					if (!TextUtils.isEmpty(newPwd) && newPwd.equals(confirm)) {
						confirmAvailable.setBackgroundResource(R.drawable.available);
						confirmAvailable.setVisibility(View.VISIBLE);
					} else {
						if (!TextUtils.isEmpty(newPwd)) {
							confirmAvailable.setBackgroundResource(R.drawable.no_available);
							confirmAvailable.setVisibility(View.VISIBLE);
						}
					}
				}
				break;
			default:
				break;
			} 
		}
	};
	
	private void save() {
		String newpwd = newPwdEdit.getText().toString();
		String oldPwd = oldPwdEdit.getText().toString();
		String confirm = confirmEdit.getText().toString();
		// The result is set only if at least one field has text. With all three empty, finish()
		// runs without setResult, so the caller gets the default canceled result.
		if (!TextUtils.isEmpty(newpwd) 
				|| !TextUtils.isEmpty(oldPwd) 
				|| !TextUtils.isEmpty(confirm)) {
			Intent intent = new Intent();
			intent.putExtra(NEW_PWD, newpwd);
			intent.putExtra(OLD_PWD, oldPwd);
			intent.putExtra(CONFIRM_PWD, confirm);
			setResult(RESULT_OK, intent);
		}
		finish();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed by returning true so that the default handling does not finish the
		// activity before save() sets the result.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			save();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
}
