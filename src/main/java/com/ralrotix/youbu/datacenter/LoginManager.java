/*
 * Sends login and registration requests through the inherited requestJson or uploadFile, with URLs
 * from Constant and replies read as the matching bean type. Username logins post the credentials,
 * and the QQ and Sina logins share openidLogin. The profile calls setInfo, qqRegister and
 * sinaRegister each come in an overload with an image and one without. All six funnel into info,
 * which varies only in URL and in whether the account is keyed by id or openid. No state is kept
 * between calls.
 */
package com.ralrotix.youbu.datacenter;

import android.content.Context;

import com.ralrotix.base.net.LxManagerBase;
import com.ralrotix.base.net.OnInfoRequestListener;
import com.ralrotix.youbu.bean.ChackUserNameInfo;
import com.ralrotix.youbu.bean.Constant;
import com.ralrotix.youbu.bean.LoginInfo;
import com.ralrotix.youbu.bean.RegisterInfo;

import java.util.HashMap;
import java.util.Map;

/**
 * 登录与注册业务
 */
public class LoginManager extends LxManagerBase {

    public LoginManager(Context context) {
        super(context);
    }

    /**
     * @param password MD5 of the password
     */
    public void login(final OnInfoRequestListener listener,
            String username, String password) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("username", username);
        params.put("password", password);
        // Uses the requestJson overload without a tag, as do all calls in this class.
        requestJson(listener, Constant.LOGIN_URL, params, LoginInfo.class);
    }

    public void qqlogin(final OnInfoRequestListener listener, String openid) {
        openidLogin(listener, Constant.QQ_LOGIN_URL, openid);
    }

    public void sinalogin(final OnInfoRequestListener listener, String openid) {
        openidLogin(listener, Constant.SINA_LOGIN_URL, openid);
    }

    /**
     * Both third-party logins post only the openid and read the reply as LoginInfo.
     */
    private void openidLogin(OnInfoRequestListener listener, String url, String openid) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("openid", openid);
        requestJson(listener, url, params, LoginInfo.class);
    }

    public void checkUserName(final OnInfoRequestListener listener, String username) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("username", username);
        requestJson(listener, Constant.CHECK_USERNAME_URL, params, ChackUserNameInfo.class);
    }

    /**
     * @param password MD5 of the password
     */
    public void register(final OnInfoRequestListener listener, String username,
            String password, String email, String phone) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("username", username);
        params.put("password", password);
        params.put("email", email);
        params.put("phone", phone);
        // email and phone go into the map as given, including null values, which a HashMap
        // accepts.
        requestJson(listener, Constant.REGISTER_URL, params, RegisterInfo.class);
    }

    public void setInfo(final OnInfoRequestListener listener, String id, String alias,
            int stature, double weight, boolean sex) {
        // The overload without an image passes a null imgPath, which makes info send a plain JSON
        // request instead of a file upload.
        info(listener, Constant.SET_INFO_URL, "id", id, alias, stature, weight, null, sex);
    }

    public void setInfo(final OnInfoRequestListener listener, String id, String alias,
            int stature, double weight, String imgPath, boolean sex) {
        info(listener, Constant.SET_INFO_URL, "id", id, alias, stature, weight, imgPath, sex);
    }

    public void qqRegister(final OnInfoRequestListener listener, String openid, String alias,
            int stature, double weight, boolean sex) {
        // Third-party registration keys the profile by openid instead of id.
        info(listener, Constant.QQ_REGISTER_URL, "openid", openid, alias, stature, weight, null, sex);
    }

    public void qqRegister(final OnInfoRequestListener listener, String openid, String alias,
            int stature, double weight, String imgPath, boolean sex) {
        info(listener, Constant.QQ_REGISTER_URL, "openid", openid, alias, stature, weight, imgPath, sex);
    }

    public void sinaRegister(final OnInfoRequestListener listener, String openid, String alias,
            int stature, double weight, boolean sex) {
        info(listener, Constant.SINA_REGISTER_URL, "openid", openid, alias, stature, weight, null, sex);
    }

    public void sinaRegister(final OnInfoRequestListener listener, String openid, String alias,
            int stature, double weight, String imgPath, boolean sex) {
        info(listener, Constant.SINA_REGISTER_URL, "openid", openid, alias, stature, weight, imgPath, sex);
    }

    /**
     * The profile of a new account; with an image it goes up as the file "icon".
     */
    private void info(OnInfoRequestListener listener, String url, String key, String value,
            String alias, int stature, double weight, String imgPath, boolean sex) {
        Map<String, String> params = new HashMap<String, String>();
        params.put(key, value);
        params.put("alias", alias);
        // Numbers and the flag are sent as text: stature 170 gives "170", weight 60 gives "60.0"
        // because it is a double, and sex true gives "true".
        params.put("stature", String.valueOf(stature));
        params.put("weight", String.valueOf(weight));
        params.put("sex", String.valueOf(sex));
        if (imgPath == null) {
            requestJson(listener, url, params, LoginInfo.class);
        } else {
            uploadFile(listener, url, params, imgPath, "icon", LoginInfo.class);
        }
    }
}
