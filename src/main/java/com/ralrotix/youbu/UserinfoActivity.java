/*
 * Shows the logged-in user's profile and lets each field be edited. Taps go through one click
 * listener, which opens a SexDialog, the image picker, or a sub-activity started for a result.
 * onActivityResult routes the returned text by request code to a set* method, which validates it
 * and sends one update through UserInfoManager. Every update reports back to the shared
 * onInfoRequestListener, which stores the returned LoginInfo in YoubuApplication and redraws the
 * screen from it with setInfo. The password change also keeps the plain new password in a field
 * until its reply arrives.
 */
package com.ralrotix.youbu;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.ralrotix.base.net.OnInfoRequestListener;
import com.ralrotix.base.net.ResultInfo;
import com.ralrotix.base.ui.view.RoundConerImageView;
import com.ralrotix.base.util.Compress;
import com.ralrotix.base.util.O;
import com.ralrotix.base.util.UtilMd5;
import com.ralrotix.youbu.bean.Constant;
import com.ralrotix.youbu.bean.LoginInfo;
import com.ralrotix.youbu.bean.LoginInfo.Data;
import com.ralrotix.youbu.datacenter.UserInfoManager;
import com.ralrotix.youbu.view.SexDialog;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UserinfoActivity extends ImgActivity {
	private static final String TAG = "UserinfoActivity";
	private RoundConerImageView iconView;
	
	
	
	/**
	 * Request codes for the sub-activities; each must be distinct so onActivityResult can tell
	 * which field the returned RESULT extra belongs to.
	 */
	private final int RC_WEIGHT = 100;
	private final int RC_STATURE = 101;
	private final int RC_NAME = 102;
	private final int RC_EMAIL = 103;
	private final int RC_PHONE = 104;
	private final int RC_UPDATE_PWD = 105;
	
	
	private View.OnClickListener onClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.userinfo_icon_layout:
				showDialog();
				break;
			case R.id.userinfo_name:
				inputName();
				break;
			case R.id.userinfo_sex:
				// A new dialog is built on each tap, and the listener is attached before show so
				// the chosen value reaches onSexChangeListener.
				SexDialog sexDialog = new SexDialog();
				sexDialog.setOnSexChangeListener(onSexChangeListener);
				
				sexDialog.show(getFragmentManager(), "menu_sex");
				break;
			case R.id.userinfo_stature:
				inputStature();
				break;
			case R.id.userinfo_weight:
				inputWeight();
				break;
			case R.id.userinfo_email:
				inputEmail();
				break;
			case R.id.userinfo_phone:
				inputPhone();
				break;
			case R.id.userinfo_pwd:
				inputPwd();
				break;

			case R.id.back:
				finish();
				break;
			}
		}

		
	};
	
	
	
	/**
	 * Tag passed only with the password request, so the listener can tell that reply apart from
	 * every other profile update.
	 */
	private String UPDATE_PWD_TAG = "UPDATE_PWD_TAG";
	/**
	 * Plain new password held from setPwd until the reply, when it is handed to setLoginInfo along
	 * with the returned LoginInfo; each new attempt overwrites it.
	 */
	private String newPwd;
	
	
	
	
	
	
	
	private OnInfoRequestListener onInfoRequestListener = new OnInfoRequestListener() {
		
		@Override
		public void onInfoRequest(ResultInfo info, Object tag) {
			// On success the server reply is itself the new LoginInfo and replaces the stored one.
			// The password reply only shows the server message and does not redraw; any other
			// reply redraws every field through setInfo.
			if (info.status == ResultInfo.STATUS_SUCCEED) {
				YoubuApplication youbuApplication = (YoubuApplication) getApplication();
				
				if (UPDATE_PWD_TAG.equals(tag)) {
					
					youbuApplication.setLoginInfo((LoginInfo) info , newPwd);
					O.show(UserinfoActivity.this, info.msg);

				} else {
					youbuApplication.setLoginInfo((LoginInfo) info);
					setInfo();
				}
				
			} else {
				// Timeouts and errors get a generic network failure message; any other failed
				// status shows the server's own msg.
				if (info.status == ResultInfo.STATUS_TIMEOUT || info.status == ResultInfo.STATUS_ERROR) {
					O.show(UserinfoActivity.this, "网络数据提交失败");
				} else {
					O.show(UserinfoActivity.this, info.msg);	
				}
				
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_userinfor);
		
		

		
		
		findViewById(R.id.back).setOnClickListener(onClickListener);
		findViewById(R.id.userinfo_sex).setOnClickListener(onClickListener);
		findViewById(R.id.userinfo_name).setOnClickListener(onClickListener);
		findViewById(R.id.userinfo_stature).setOnClickListener(onClickListener);
		findViewById(R.id.userinfo_weight).setOnClickListener(onClickListener);
		findViewById(R.id.userinfo_icon_layout).setOnClickListener(onClickListener);
		findViewById(R.id.userinfo_email).setOnClickListener(onClickListener);
		findViewById(R.id.userinfo_phone).setOnClickListener(onClickListener);
		findViewById(R.id.userinfo_pwd).setOnClickListener(onClickListener);
		
		iconView = (RoundConerImageView) findViewById(R.id.userinfo_icon);
		// setInfo reads getLoginInfo().data, so the login info must already be set in the
		// application before this screen opens.
		setInfo();
	}
	
	private void inputPwd() {
		Intent intent = new Intent(this, PwdActivity.class);
		startActivityForResult(intent, RC_UPDATE_PWD);
	}
	
	private void inputEmail() {
		Intent intent = new Intent(this, InputInfoActivity.class);
		intent.putExtra("TITLE", "邮箱");
		intent.putExtra("HINT", "请输入邮箱");
		startActivityForResult(intent, RC_EMAIL);
	}
	
	public void inputPhone() {
		Intent intent = new Intent(this, InputInfoActivity.class);
		intent.putExtra("TITLE", "电话号码");
		intent.putExtra("HINT", "请输入电话号码");
		startActivityForResult(intent, RC_PHONE);
	}
	
	private void inputWeight() {
		Intent intent = new Intent(this, InputInfoActivity.class);
		intent.putExtra("TITLE", "体重");
		intent.putExtra("HINT", "请输入体重");
		intent.putExtra("UNIT", "kg");
		// Weight allows decimals, while stature below takes whole numbers only, which matches the
		// parsing in setWeight and setStature.
		intent.putExtra("INPUT_TYPE", InputType.TYPE_CLASS_NUMBER|InputType.TYPE_NUMBER_FLAG_DECIMAL );
		startActivityForResult(intent, RC_WEIGHT);
	}
	
	private void inputStature() {
		Intent intent = new Intent(this, InputInfoActivity.class);
		intent.putExtra("TITLE", "身高");
		intent.putExtra("HINT", "请输入身高");
		intent.putExtra("UNIT", "cm");
		intent.putExtra("INPUT_TYPE", InputType.TYPE_CLASS_NUMBER);
		startActivityForResult(intent, RC_STATURE);
	}
	
	private void inputName(){
		Intent intent = new Intent(this, InputInfoActivity.class);
		intent.putExtra("TITLE", "昵称");
		intent.putExtra("HINT", "请输入昵称");
		startActivityForResult(intent, RC_NAME);
	}

	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled sub-activities are ignored, so no request is sent for them.
		if(resultCode == RESULT_OK){
			
			switch (requestCode) {
			case RC_WEIGHT:
				setWeight(data.getStringExtra("RESULT"));
				break;
			case RC_STATURE:
				setStature(data.getStringExtra("RESULT"));
				break;
			case RC_NAME:
				setAlias(data.getStringExtra("RESULT"));
				break;
			case RC_EMAIL:
				setEmail(data.getStringExtra("RESULT"));
				break;
			case RC_PHONE:
				setPhone(data.getStringExtra("RESULT"));
				break;
				
			case RC_UPDATE_PWD:
				
				
				// PwdActivity returns three separate extras instead of RESULT; setPwd checks them
				// before anything is sent.
				setPwd(data.getStringExtra("OLD_PWD"),
						data.getStringExtra("NEW_PWD"), 
						data.getStringExtra("CONFIRM_PWD"));
				
			default:
				break;
			}
		}
	}
	
	private void setWeight(String result) {
		// Empty or null text means nothing was entered, and no request is made.
		if(!TextUtils.isEmpty(result)){
			YoubuApplication youbuApplication = (YoubuApplication) getApplication();
			Data data = youbuApplication.getLoginInfo().data;
			
			double weight;
			try {
				// For example "62.5" becomes 62.5; text that is not a number shows a format
				// message and returns before any request.
				weight = Double.parseDouble(result);
			} catch (NumberFormatException e) {
				O.show(this, "体重格式不正确");
				return;
			}
			UserInfoManager userInfoManager = new UserInfoManager(this);
			userInfoManager.updateWeight(onInfoRequestListener, weight, data.id);
		}
	}
	
	private void setStature(String result) {
		if(!TextUtils.isEmpty(result)){
			YoubuApplication youbuApplication = (YoubuApplication) getApplication();
			Data data = youbuApplication.getLoginInfo().data;
			
			UserInfoManager userInfoManager = new UserInfoManager(this);
			userInfoManager.updateStature(onInfoRequestListener, Integer.parseInt(result), data.id);
		}
	}

	private void setAlias(String alias) {
		if(!TextUtils.isEmpty(alias)){
			YoubuApplication youbuApplication = (YoubuApplication) getApplication();
			Data data = youbuApplication.getLoginInfo().data;
			
			UserInfoManager userInfoManager = new UserInfoManager(this);
			userInfoManager.updateAlias(onInfoRequestListener, alias, data.id);
		}
	}
	
	private void setEmail(String email) {
		if(!TextUtils.isEmpty(email)){
			// The format is checked locally first, so a malformed address is never sent.
			if(!isEmail(email)){
				O.show(this, "邮箱格式不正确");
				return;
			}
			YoubuApplication youbuApplication = (YoubuApplication) getApplication();
			Data data = youbuApplication.getLoginInfo().data;
			
			UserInfoManager userInfoManager = new UserInfoManager(this);
			userInfoManager.updateEmail(onInfoRequestListener, email, data.id);
		}
	}
	
	private void setPhone(String phone) {
		if(!TextUtils.isEmpty(phone)){
			if(!isPhone(phone)){
				O.show(this, "电话号码格式不正确");
				return;
			}
			YoubuApplication youbuApplication = (YoubuApplication) getApplication();
			Data data = youbuApplication.getLoginInfo().data;
			
			UserInfoManager userInfoManager = new UserInfoManager(this);
			userInfoManager.updatePhone(onInfoRequestListener, phone, data.id);
		}
	}
	
	/**
	 * Checks run in order: old password present, new password at least six characters, and
	 * confirmation equal to it. The first failure shows its message and returns; for example a
	 * five-character new password fails the length check even when confirmed.
	 */
	private void setPwd(String oldPwd, String newPwd, String confirmPwd) {
		if(TextUtils.isEmpty(oldPwd)){
			O.show(this, "旧密码不能为空");
			return;
		}
		
		if(TextUtils.isEmpty(newPwd) || newPwd.length() < 6){
			O.show(this, "密码长度不能小于6位");
			return;
		}
		
		if(!newPwd.equals(confirmPwd)){
			O.show(this, "两次输入密码不一致");
			return;
		}
		
		YoubuApplication youbuApplication = (YoubuApplication) getApplication();
		Data data = youbuApplication.getLoginInfo().data;
		
		UserInfoManager userInfoManager = new UserInfoManager(this);
		// Stored before the request so the listener has it when the reply arrives; only the MD5
		// hashes of the old and new passwords are sent.
		this.newPwd = newPwd;
		userInfoManager.updatePwd(onInfoRequestListener,		
				UtilMd5.get32MD5(oldPwd),
				UtilMd5.get32MD5(newPwd),
				data.id , UPDATE_PWD_TAG);
	}
	
	
	
	private boolean isPhone(String phone) {
		if (phone == null) {
			return false;
		}

		// The whole string must be eleven digits: a 1, then one of 3, 5, 7 or 8, then nine more
		// digits. A 2 in second place fails, and so does a twelfth digit, since matches needs the
		// full string.
		Pattern phoneParrern = Pattern.compile("1[3578][0-9]{9}");
		Matcher phoneMatcher = phoneParrern.matcher(phone);
		return phoneMatcher.matches();
	}
	
	// 判断email格式是否正确
	private boolean isEmail(String email) {
		if (email == null) {
			return false;
		}

		// Accepts a local part of letters, digits, underscore, hyphen or dot, then @. After that
		// comes either a bracketed three-part numeric prefix or one or more dotted labels. It ends
		// with 2 to 4 letters or 1 to 3 digits and an optional closing bracket.
		Pattern emailPattern = Pattern
				.compile("^([a-zA-Z0-9_\\-\\.]+)@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([a-zA-Z0-9\\-]+\\.)+))([a-zA-Z]{2,4}|[0-9]{1,3})(\\]?)$");

		Matcher matcher = emailPattern.matcher(email);
		return matcher.matches();
	}
	
	
	/**
	 * Rebuilds the views from the stored login data; it is called at start and after each
	 * successful update except the password change.
	 */
	private void setInfo(){
		YoubuApplication youbuApplication = (YoubuApplication) getApplication();
		Data data = youbuApplication.getLoginInfo().data;
		
		TextView aliasTv = (TextView) findViewById(R.id.userinfo_nameText);
		aliasTv.setText(data.alias);
		
		TextView weighTv = (TextView) findViewById(R.id.userinfo_weightText);
		// Units are added only for display, so the value sent by setWeight is the bare number.
		weighTv.setText(data.weight + "kg");
		
		TextView statureTv = (TextView) findViewById(R.id.userinfo_statureText);
		statureTv.setText(data.stature + "cm");
		
		setSex(data.sex);
		
		// A true sex flag means woman, as in setSex, and picks the girl drawable. With no image
		// name the drawable is shown directly; otherwise the image is fetched from IMG_ROOT_URL
		// with the drawable passed alongside.
		if (data.sex) {
			if (data.img == null) {
				iconView.setImageResource(R.drawable.girl);
			} else {
				iconView.execute(
						Constant.IMG_ROOT_URL + "?image=" + data.img, R.drawable.girl);
			}
		} else {
			if (data.img == null) {
				iconView.setImageResource(R.drawable.boy);
			} else {
				iconView.execute(
						Constant.IMG_ROOT_URL + "?image=" + data.img, R.drawable.boy);
			}
		}
		
		// An empty email or phone leaves the layout's existing text in place.
		if(!TextUtils.isEmpty(data.email)) {
			TextView emailTv = (TextView) findViewById(R.id.userinfo_emailText);
			emailTv.setText(data.email);
		}
		
		if(!TextUtils.isEmpty(data.phone)) {
			TextView phone = (TextView) findViewById(R.id.userinfo_phoneText);
			phone.setText(data.phone);
		}
	}
	
	
	

	private SexDialog.OnSexChangeListener onSexChangeListener = new SexDialog.OnSexChangeListener() {

		@Override
		public void onSexChang(boolean isMan) {
			O.o(TAG, "isMan:" + isMan);
			YoubuApplication youbuApplication = (YoubuApplication) getApplication();
			Data data = youbuApplication.getLoginInfo().data;
			UserInfoManager userInfoManager = new UserInfoManager(UserinfoActivity.this);
			// The dialog reports isMan while the stored flag means woman, so the value is inverted
			// before it is sent.
			userInfoManager.updateSex(onInfoRequestListener, !isMan, data.id);
		}
	};
	
	private void setSex(boolean isWoman) {
		if (isWoman) {
			((TextView) findViewById(R.id.userinfo_sexText)).setText("女");
		} else {
			((TextView) findViewById(R.id.userinfo_sexText)).setText("男");
		}
	}
	
	@Override
	public void imgCuted(Bitmap bitmap) {
		super.imgCuted(bitmap);
		
		YoubuApplication youbuApplication = (YoubuApplication) getApplication();
		Data data = youbuApplication.getLoginInfo().data;
		
		// The compressed copy is written first, and that file, not the original, is uploaded, so
		// compression must finish before updateIcon.
		Compress.compressImage(imagePath(), compresImgPath());
		
		UserInfoManager userInfoManager = new UserInfoManager(this);
		userInfoManager.updateIcon(onInfoRequestListener, compresImgPath(), data.id);
	}
}
