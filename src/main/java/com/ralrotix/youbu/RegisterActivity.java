/*
 * Collects a new account's user name, password, confirmation, email and phone. Each field is
 * checked when it loses focus and gets an available or no_available icon beside it. The user name
 * gets a local format check, then a server check through LoginManager.checkUserName, and the reply
 * sets availableUserName. The next button reruns every local check and sends the registration with
 * the password hashed by UtilMd5.get32MD5. One listener handles both server replies: a successful
 * registration opens SettingInfoActivity and closes this screen, while a failure marks the field
 * named by the reply's status.
 */
package com.ralrotix.youbu;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.ralrotix.base.net.OnInfoRequestListener;
import com.ralrotix.base.net.ResultInfo;
import com.ralrotix.base.ui.BaseActivity;
import com.ralrotix.base.util.O;
import com.ralrotix.base.util.UtilMd5;
import com.ralrotix.youbu.bean.ChackUserNameInfo;
import com.ralrotix.youbu.bean.RegisterInfo;
import com.ralrotix.youbu.datacenter.LoginManager;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RegisterActivity extends BaseActivity {
    private EditText userNameEdit;
    private EditText passwordEdit;
    private EditText confirmEdit;
    private EditText emailEdit;
    private EditText phoneEdit;
    /**
     * Last value read from passwordEdit by setPwd; checkConfirm compares against this copy, not
     * the field, so the comparison uses whatever setPwd read most recently.
     */
    private String password;
    private ImageView pwdAvailableImg;
    private ImageView emailAvailableImg;
    private ImageView confirmAvailableImg;
    private ImageView phoneAvailableImg;
    /**
     * Starts true, so until a server reply or a local failure changes it, next() relies on the
     * local name check alone; set by availableName and noAvailableName.
     */
    private boolean availableUserName = true;
    private ImageView userNameAvailableImg;
    /**
     * Message next() shows when the name is rejected; it is replaced only when noAvailableName
     * receives a non-empty reason.
     */
    private String noAvailableReason;
    /**
     * Values captured by the field checks, which next() sends in the registration request.
     */
    private String username;
    private String email;
    private String phone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);

        // All five edits share one focus listener that dispatches on the view id.
        userNameEdit = (EditText) findViewById(R.id.register_username);
        userNameEdit.setOnFocusChangeListener(onFocusChangeListener);
        emailEdit = (EditText) findViewById(R.id.register_email);
        emailEdit.setOnFocusChangeListener(onFocusChangeListener);
        phoneEdit = (EditText) findViewById(R.id.register_phone);
        phoneEdit.setOnFocusChangeListener(onFocusChangeListener);
        passwordEdit = (EditText) findViewById(R.id.register_password);
        passwordEdit.setOnFocusChangeListener(onFocusChangeListener);
        confirmEdit = (EditText) findViewById(R.id.register_confirm);
        confirmEdit.setOnFocusChangeListener(onFocusChangeListener);
        findViewById(R.id.back).setOnClickListener(onClickListener);
        userNameAvailableImg = (ImageView) findViewById(R.id.refister_available_username);
        emailAvailableImg = (ImageView) findViewById(R.id.refister_available_email);
        pwdAvailableImg = (ImageView) findViewById(R.id.refister_available_pwd);
        confirmAvailableImg = (ImageView) findViewById(R.id.refister_available_confirm);
        phoneAvailableImg = (ImageView) findViewById(R.id.refister_available_phone);
        findViewById(R.id.register_next).setOnClickListener(onClickListener);

    }

    /**
     * Leaving a field validates it. Entering a field hides its icon for every field except the
     * user name, whose handler just returns on focus.
     */
    private View.OnFocusChangeListener onFocusChangeListener = new View.OnFocusChangeListener() {

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            switch (v.getId()) {
            case R.id.register_username:
                onUserNameFocusChange(hasFocus);
                break;
            case R.id.register_password:
                onPwdFocusChang(hasFocus);
                break;
            case R.id.register_confirm:
                onConfirmFocusChang(hasFocus);
                break;
            case R.id.register_email:
                onEmailFocusChange(hasFocus);
                break;
            case R.id.register_phone:
                onPhoneFocusChang(hasFocus);
                break;
            }
        }

    };

    /**
     * On blur the icon turns available or no_available according to setPhone; setPhone reports any
     * problem through O.show.
     */
    private void onPhoneFocusChang(boolean hasFocus) {
        if (hasFocus) {
            phoneAvailableImg.setVisibility(View.GONE);
        } else {
            if (setPhone()) {
                phoneAvailableImg.setBackgroundResource(R.drawable.available);
                phoneAvailableImg.setVisibility(View.VISIBLE);
            } else {
                phoneAvailableImg.setBackgroundResource(R.drawable.no_available);
                phoneAvailableImg.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Reads the field into phone and requires, across the whole string, eleven digits: a 1, then
     * 3, 5, 7 or 8, then nine more. For example 13812345678 passes, while 12812345678 and a
     * ten-digit number fail. An empty or malformed value returns false after passing a message to
     * O.show.
     */
    private boolean setPhone() {
        boolean flag = false;
        phone = phoneEdit.getText().toString();
        if (TextUtils.isEmpty(phone)) {
            O.show(RegisterActivity.this, "手机号不能未空");
        } else {
            Pattern phoneParrern = Pattern.compile("1[3578][0-9]{9}");
            Matcher phoneMatcher = phoneParrern.matcher(phone);
            if (phoneMatcher.matches()) {
                flag = true;
            } else {
                O.show(RegisterActivity.this, "手机号格式不正确");
            }
        }
        return flag;
    }

    /**
     * Routes the next button to next() and the back button to finish().
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
            case R.id.register_next:
                next();
                break;
            case R.id.back:
                finish();
                break;
            }
        }
    };

    /**
     * Same pattern as the phone field, with setPwd deciding the icon.
     */
    private void onPwdFocusChang(boolean hasFocus) {
        if (hasFocus) {
            pwdAvailableImg.setVisibility(View.GONE);
        } else {
            if (setPwd()) {
                pwdAvailableImg.setBackgroundResource(R.drawable.available);
                pwdAvailableImg.setVisibility(View.VISIBLE);
            } else {
                pwdAvailableImg.setBackgroundResource(R.drawable.no_available);
                pwdAvailableImg.setVisibility(View.VISIBLE);
            }
        }
    }

    private void onConfirmFocusChang(boolean hasFocus) {
        // Until setPwd has stored a non-empty password this returns at once, so the confirm icon
        // is neither hidden nor updated.
        if (TextUtils.isEmpty(password)) {
            return;
        }
        if (hasFocus) {
            confirmAvailableImg.setVisibility(View.GONE);
        } else {
            if (checkConfirm()) {
                confirmAvailableImg.setBackgroundResource(R.drawable.available);
                confirmAvailableImg.setVisibility(View.VISIBLE);
            } else {
                confirmAvailableImg.setBackgroundResource(R.drawable.no_available);
                confirmAvailableImg.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Exact, case-sensitive comparison with the stored password string; on mismatch a message goes
     * to O.show and false is returned.
     */
    private boolean checkConfirm() {
        String confirm = confirmEdit.getText().toString();
        if (confirm != null && confirm.equals(password)) {
            return true;
        } else {
            O.show(this, "两次输入密码不一致");
            return false;
        }
    }

    /**
     * Stores the password and accepts 6 to 50 characters inclusive: length 5 fails with the
     * too-short message, 6 and 50 pass, 51 fails with the too-long message.
     */
    private boolean setPwd() {
        boolean flag = false;
        password = passwordEdit.getText().toString();
        if (TextUtils.isEmpty(password) || password.length() < 6) {
            O.show(this, "密码不能少于六位");
        } else if (password.length() > 50) {
            O.show(this, "密码不能大于50位");
        } else {
            flag = true;
        }
        return flag;
    }

    /**
     * Acts only on blur: it hides the old icon, and only if the local check passes does it ask the
     * server. The reply arrives in onInfoRequestListener as a ChackUserNameInfo.
     */
    private void onUserNameFocusChange(boolean hasFocus) {
        if (hasFocus) {
            return;
        }
        userNameAvailableImg.setVisibility(View.GONE);
        if (localChackUserName()) {
            LoginManager loginManager = new LoginManager(this);
            loginManager.checkUserName(onInfoRequestListener, username);
        }
    }

    /**
     * Reads username and applies three checks in order, passing the first failure to
     * noAvailableName, which also clears availableUserName. For example "ab1" fails on length,
     * "1abc" on the leading letter, "ab_c" on the character set, and "abc1" passes.
     */
    private boolean localChackUserName() {
        username = userNameEdit.getText().toString();
        boolean flag = false;
        if (TextUtils.isEmpty(username) || username.length() < 4) {
            noAvailableName("用户名不能小于4位");
        } else {
            // matches() must consume the whole string, so the lazy .*? still takes everything
            // after the first character; in effect this tests only that character.
            Pattern pattern = Pattern.compile("^[a-zA-Z].*?");
            Matcher matcher = pattern.matcher(username);
            if (!matcher.matches()) {
                noAvailableName("用户名必须由字母开头");
            } else {
                // Whole-string match of a letter followed only by letters or digits.
                pattern = Pattern.compile("^[a-zA-Z][a-zA-Z0-9]*$*");
                matcher = pattern.matcher(username);
                if (!matcher.matches()) {
                    noAvailableName("用户名必须由字母、数字组成");
                } else {
                    flag = true;
                }
            }
        }
        return flag;
    }

    /**
     * Unlike the other fields, setEmail sets the icon itself, so its result is not used here.
     */
    private void onEmailFocusChange(boolean hasFocus) {
        if (hasFocus) {
            emailAvailableImg.setVisibility(View.GONE);
        } else {
            setEmail();
        }
    }

    private boolean setEmail() {
        boolean flag = false;
        email = emailEdit.getText().toString();
        if (TextUtils.isEmpty(email)) {
            O.show(this, "邮箱不能未空");
            emailAvailableImg.setBackgroundResource(R.drawable.no_available);
            emailAvailableImg.setVisibility(View.VISIBLE);
        } else {
            // 邮箱格式的正则表达式
            final String EMAIL = "^([a-zA-Z0-9_\\-\\.]+)@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([a-zA-Z0-9\\-]+\\.)+))([a-zA-Z]{2,4}|[0-9]{1,3})(\\]?)$";
            Pattern emailPattern = Pattern.compile(EMAIL);
            Matcher matcher = emailPattern.matcher(email);
            if (matcher.matches()) {
                emailAvailableImg.setBackgroundResource(R.drawable.available);
                emailAvailableImg.setVisibility(View.VISIBLE);
                flag = true;
            } else {
                O.show(this, "邮箱格式不正确");
                emailAvailableImg.setBackgroundResource(R.drawable.no_available);
                emailAvailableImg.setVisibility(View.VISIBLE);
            }
        }
        return flag;
    }

    /**
     * Reruns the local checks at submit, since a field may never have lost focus. The && chain
     * stops at the first failure, so only one field's message appears. The name's server status
     * comes from the last blur check, and no new name check is sent here.
     */
    private void next() {
        if(localChackUserName()){
            if (!availableUserName) {
                O.show(this,
                        noAvailableReason);
            } else {
                if (setPwd() && checkConfirm() && setEmail() && setPhone()) {
                    // The dialog is dismissed in the listener's non-name branch, which is the one
                    // the registration reply takes.
                    showLoadingDialog();
                    LoginManager loginManager = new LoginManager(
                            RegisterActivity.this);
                    // Only the 32-character MD5 of the password is sent; username, email and phone
                    // go as read by the checks above.
                    loginManager.register(onInfoRequestListener, username,
                            UtilMd5.get32MD5(password), email, phone);
                }
            }
        }
    }

    /**
     * A ChackUserNameInfo reply belongs to the name check; any other reply is handled as the
     * registration result and cast to RegisterInfo when it succeeds.
     */
    private OnInfoRequestListener onInfoRequestListener = new OnInfoRequestListener() {

        @Override
        public void onInfoRequest(ResultInfo info, Object tag) {
            if(info instanceof ChackUserNameInfo){
                ChackUserNameInfo chackUserNameInfo = (ChackUserNameInfo)info;
                // Success marks the name free, error and timeout leave the current state as it is,
                // and any other status marks the name taken with the server's message.
                if (chackUserNameInfo.status == ResultInfo.STATUS_SUCCEED) {
                    availableName();
                } else if (chackUserNameInfo.status == ResultInfo.STATUS_ERROR
                        || chackUserNameInfo.status == ResultInfo.STATUS_TIMEOUT) {
                    // 这两种状态不做处理
                } else {
                    noAvailableName(chackUserNameInfo.msg);
                }
            }else{
                dismissLoadingDialog();
                if (info.status == ResultInfo.STATUS_SUCCEED) {
                    RegisterInfo registerInfo = (RegisterInfo)info;
                    // The new id and the plain password, not the hash, are passed to
                    // SettingInfoActivity; finish() removes this screen, so back does not return
                    // to it.
                    String id = registerInfo.data.id;
                    Intent intent = new Intent(RegisterActivity.this,
                            SettingInfoActivity.class);
                    intent.putExtra("REGISTER_TYPE", SettingInfoActivity.REGISTER);
                    intent.putExtra("ID", id);
                    intent.putExtra("PASSWORD", password);
                    startActivity(intent);
                    finish();
                } else {
                    // The failure status picks which field to mark no_available; the server
                    // message is shown whichever status came back.
                    if(info.status == RegisterInfo.STATE_PHONE_ERROR){
                        phoneAvailableImg.setVisibility(View.VISIBLE);
                        phoneAvailableImg.setBackgroundResource(R.drawable.no_available);
                    }else if(info.status == RegisterInfo.STATE_EMAIL_ERROR){
                        emailAvailableImg.setVisibility(View.VISIBLE);
                        emailAvailableImg.setBackgroundResource(R.drawable.no_available);
                    }else if(info.status == RegisterInfo.STATE_PWD_ERROR){
                        pwdAvailableImg.setVisibility(View.VISIBLE);
                        pwdAvailableImg.setBackgroundResource(R.drawable.no_available);
                    }else if(info.status == RegisterInfo.STATE_USERNAME_ERROR){
                        userNameAvailableImg.setVisibility(View.VISIBLE);
                        userNameAvailableImg.setBackgroundResource(R.drawable.no_available);
                    }
                    O.show(RegisterActivity.this, info.msg);
                }
            }
        }
    };

    /**
     * Called when the server check succeeds; it makes the name acceptable to next() again.
     */
    public void availableName() {
        availableUserName = true;
        userNameAvailableImg.setVisibility(View.VISIBLE);
        userNameAvailableImg.setImageResource(R.drawable.available);
    }

    /**
     * The flag is cleared and the image set even for an empty reason, but the icon is made
     * visible, the reason stored and the message shown only when a reason is given.
     */
    public void noAvailableName(String reason) {
        availableUserName = false;
        userNameAvailableImg.setImageResource(R.drawable.no_available);
        if (!TextUtils.isEmpty(reason)) {
            noAvailableReason = reason;
            userNameAvailableImg.setVisibility(View.VISIBLE);
            O.show(this, reason);
        }
    }
}
