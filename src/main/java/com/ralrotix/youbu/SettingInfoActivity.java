/*
 * Collects nickname, height, weight, sex and an optional avatar after sign-up, then submits them
 * through LoginManager. The call it uses depends on the registration type passed in the Intent.
 * onCreate reads that type together with either the id and password or the openid. saveInfo
 * validates the fields and picks the qq, sina or setInfo call, and ImgActivity's imgCuted callback
 * decides whether the compressed image goes with it. onInfoRequestListener stores the login and
 * opens MainActivity on success. For the unverified-email status it shows a dialog whose positive
 * button opens a mail site built by getEmailUrl.
 */
package com.ralrotix.youbu;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.ralrotix.base.net.OnInfoRequestListener;
import com.ralrotix.base.net.ResultInfo;
import com.ralrotix.base.util.Compress;
import com.ralrotix.base.util.O;
import com.ralrotix.youbu.bean.LoginInfo;
import com.ralrotix.youbu.datacenter.LoginManager;
import com.ralrotix.youbu.view.AlterDialog;

/**
 * 注册后信息填写
 */
public class SettingInfoActivity extends ImgActivity {
    private static final String TAG = "SettingInfoActivity";

    /** 注册方式 */
    public static final String REGISTER_TYPE = "REGISTER_TYPE";
    /**
     * Intent extra keys. ID and PASSWORD are read only for REGISTER, and OPENID for every other
     * type.
     */
    public static final String ID = "ID";
    public static final String PASSWORD = "PASSWORD";
    public static final String OPENID = "OPENID";

    /**
     * Values expected in the REGISTER_TYPE extra. With any other value, including the default 0,
     * saveInfo's switch matches no case and nothing is submitted.
     */
    public static final int QQ_REGISTER = 1;
    public static final int SINA_REGISTER = 2;
    public static final int REGISTER = 3;

    private ImageView avatar;
    private EditText alaisEdit, statureEdit, weightEdit;

    private int regiterType;
    /**
     * False while the male button is checked and true only when the female button is checked.
     */
    private boolean sex;
    /**
     * Set only by imgCuted. It decides whether saveInfo compresses the picked image and uses the
     * upload overload.
     */
    private boolean avatarChanged;

    /**
     * openid is filled only for third-party types, and id and password only for REGISTER, so
     * password stays null otherwise. email is filled from the unverified-email response.
     */
    private String openid;
    private String id;
    private String password;
    private String email;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stting_info);

        Intent intent = getIntent();
        // A missing extra gives 0, which takes the else branch and reads OPENID.
        regiterType = intent.getIntExtra(REGISTER_TYPE, 0);
        if (regiterType == REGISTER) {
            id = intent.getStringExtra(ID);
            password = intent.getStringExtra(PASSWORD);
        } else {
            openid = intent.getStringExtra(OPENID);
        }

        avatar = (ImageView) findViewById(R.id.setting_info_avatar);
        avatar.setOnClickListener(onClickListener);
        findViewById(R.id.setting_info_save).setOnClickListener(onClickListener);
        findViewById(R.id.back).setOnClickListener(onClickListener);

        alaisEdit = (EditText) findViewById(R.id.setting_info_alias);
        statureEdit = (EditText) findViewById(R.id.setting_info_stature);
        weightEdit = (EditText) findViewById(R.id.setting_info_weight);

        RadioGroup group = (RadioGroup) findViewById(R.id.setting_info_sex_group);
        // The listener is attached before the male button is checked, so that check already runs
        // onCheckedChanged and sets sex to false.
        group.setOnCheckedChangeListener(onCheckedChangeListener);
        RadioButton button = (RadioButton) findViewById(R.id.setting_info_sex_m);
        button.setChecked(true);
    }

    private RadioGroup.OnCheckedChangeListener onCheckedChangeListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            int radioButtonId = group.getCheckedRadioButtonId();
            sex = radioButtonId == R.id.setting_info_sex_f;
        }
    };

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.setting_info_save:
                    saveInfo();
                    break;
                case R.id.setting_info_avatar:
                    showDialog();
                    break;
                case R.id.back:
                    finish();
                    break;
            }
        }
    };

    /**
     * Checks run in order and the first failure returns without any request: alias non-empty and
     * free of spaces, stature non-empty, weight non-empty and parseable. For example, "65.5" gives
     * 65.5, while "abc" is rejected by the NumberFormatException branch.
     */
    private void saveInfo() {
        String alias = alaisEdit.getText().toString();
        if (TextUtils.isEmpty(alias)) {
            O.show(this, "请输入昵称");
            return;
        } else if (alias.contains(" ")) {
            O.show(this, "昵称不能包含空格");
            return;
        }

        String statureStr = statureEdit.getText().toString();
        if(TextUtils.isEmpty(statureStr)){
            O.show(this, "请输入身高");
            return;
        }
        int stature = Integer.parseInt(statureStr);

        String weightStr = weightEdit.getText().toString();
        if(TextUtils.isEmpty(weightStr)){
            O.show(this, "请输入体重");
            return;
        }
        double weight;
        try {
            weight = Double.parseDouble(weightStr);
        } catch (NumberFormatException e) {
            O.show(this, "体重格式不正确");
            return;
        }

        switch (regiterType) {
            case QQ_REGISTER:
                if (avatarChanged) {
                    // Compression runs before the request so that compresImgPath() points at the
                    // file that is sent. Both paths come from ImgActivity.
                    Compress.compressImage(imagePath(), compresImgPath());
                    LoginManager loginManager = new LoginManager(this);
                    loginManager.qqRegister(onInfoRequestListener, openid, alias, stature, weight, compresImgPath(), sex);
                } else {
                    LoginManager loginManager = new LoginManager(this);
                    loginManager.qqRegister(onInfoRequestListener, openid, alias, stature, weight, sex);
                }
                break;

            case SINA_REGISTER:
                if (avatarChanged) {
                    Compress.compressImage(imagePath(), compresImgPath());
                    LoginManager loginManager = new LoginManager(this);
                    loginManager.sinaRegister(onInfoRequestListener, openid, alias, stature, weight, compresImgPath(), sex);
                } else {
                    LoginManager loginManager = new LoginManager(this);
                    loginManager.sinaRegister(onInfoRequestListener, openid, alias, stature, weight, sex);
                }
                break;
            case REGISTER:

                if (avatarChanged) {
                    Compress.compressImage(imagePath(), compresImgPath());
                    LoginManager loginManager = new LoginManager(this);
                    loginManager.setInfo(onInfoRequestListener, id, alias, stature, weight, compresImgPath(), sex);
                } else {
                    LoginManager loginManager = new LoginManager(this);
                    loginManager.setInfo(onInfoRequestListener, id, alias, stature, weight, sex);
                }
                break;
        }
    }

    private OnInfoRequestListener onInfoRequestListener = new OnInfoRequestListener() {
        @Override
        public void onInfoRequest(ResultInfo info, Object tag) {
            O.o(TAG ,"___________");
            // On success the result is cast to LoginInfo. It is then stored in the application
            // with the password, which is null for QQ and Sina registration, and MainActivity
            // replaces this screen.
            if (info.status == ResultInfo.STATUS_SUCCEED) {
                LoginInfo loginInfo = (LoginInfo) info;
                YoubuApplication youbuApplication = (YoubuApplication) getApplication();
                youbuApplication.setLoginInfo(loginInfo, password);
                Intent intent = new Intent(SettingInfoActivity.this,MainActivity.class);
                startActivity(intent);
                finish();
            } else if (info.status == LoginInfo.NO_EMAIL_PASS) {
                email = ((LoginInfo) info).data.email;
                AlterDialog alterDialog = new AlterDialog();
                Bundle bundle = new Bundle();
                bundle.putString("alert-title", "提示");
                bundle.putString("alert-message", "未经过邮箱认证。");
                bundle.putString("ok-btn-text", "马上认证");
                bundle.putString("cancel-btn-text", "暂不认证");

                alterDialog.setArguments(bundle);
                alterDialog.setOnClickListener(dialogOnClickListener);
                alterDialog.show(getFragmentManager(), "email_pass");
            }
        }
    };

    @Override
    public void imgCuted(Bitmap bitmap) {
        avatarChanged = true;
        avatar.setImageBitmap(bitmap);
    }

    /**
     * Either button finishes this activity. Only the positive one first opens the mail URL in a
     * viewer.
     */
    private DialogInterface.OnClickListener dialogOnClickListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            if (which == DialogInterface.BUTTON_POSITIVE) {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                Uri content_url = Uri.parse(getEmailUrl());
                intent.setData(content_url);
                startActivity(intent);
            }
            finish();
        }
    };

    private String getEmailUrl() {
        int index = email.indexOf("@", 0) + 1;
        return "http://mail." + email.substring(index);
    }
}
