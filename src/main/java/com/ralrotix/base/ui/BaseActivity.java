package com.ralrotix.base.ui;

import android.app.Activity;
import android.app.Fragment;
import android.app.ProgressDialog;

/**
 * 界面基类：加载对话框与 Fragment 的添加、替换
 */
public class BaseActivity extends Activity {

	private ProgressDialog loadingDialog;

	public void showLoadingDialog() {
		if (loadingDialog == null) {
			loadingDialog = new ProgressDialog(this);
			loadingDialog.setMessage("加载中…");
		}
		loadingDialog.show();
	}

	public void dismissLoadingDialog() {
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
	}

	protected void addFragment(int containerId, Fragment fragment) {
		getFragmentManager().beginTransaction().add(containerId, fragment).commit();
	}

	protected void replaceFragment(int containerId, Fragment fragment) {
		getFragmentManager().beginTransaction().replace(containerId, fragment).commit();
	}

	@Override
	protected void onDestroy() {
		dismissLoadingDialog();
		super.onDestroy();
	}
}
