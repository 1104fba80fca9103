/*
 * Builds the account requests for one user: profile fields such as goal, alias, weight, height,
 * sex, email, phone and icon, a password change, and password recovery by email or by SMS code.
 * Each method fills a fresh map with its form fields and hands it, with a URL constant and a reply
 * class, to the inherited requestJson, or to uploadFile for the icon. Results reach the caller
 * through the OnInfoRequestListener. Profile updates and the password change expect a LoginInfo
 * reply, and the recovery and SMS calls expect a ResultInfo.
 */
package com.ralrotix.youbu.datacenter;

import android.content.Context;

import com.ralrotix.base.net.LxManagerBase;
import com.ralrotix.base.net.OnInfoRequestListener;
import com.ralrotix.base.net.ResultInfo;
import com.ralrotix.youbu.bean.Constant;
import com.ralrotix.youbu.bean.LoginInfo;

import java.util.HashMap;
import java.util.Map;

public class UserInfoManager extends LxManagerBase{

    public UserInfoManager(Context context) {
        super(context);
    }
    
    public void updateGoal(final OnInfoRequestListener listener,
            int goal, String id) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("goal", String.valueOf(goal));
        params.put("id", id);
        requestJson(listener, Constant.UPDATE_GOAL, params,
                LoginInfo.class);
    }
    
    public void updateAlias(final OnInfoRequestListener listener,
            String alias, String id) {
        Map<String, String> params = new HashMap<String, String>();
        // String.valueOf returns a String unchanged, except that a null alias becomes the text
        // "null".
        params.put("alias", String.valueOf(alias));
        params.put("id", id);
        requestJson(listener, Constant.UPDATE_ALIAS, params,
                LoginInfo.class);
    }
    
    public void updateWeight(final OnInfoRequestListener listener,
            double weight, String id) {
        Map<String, String> params = new HashMap<String, String>();
        // The weight goes as Java's double text, so 62 is sent as "62.0" and 62.5 as "62.5".
        params.put("weight", String.valueOf(weight));
        params.put("id", id);
        requestJson(listener, Constant.UPDATE_WEIGHTL, params,
                LoginInfo.class);
    }
    
    public void updateStature(final OnInfoRequestListener listener,
            int stature, String id) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("stature", String.valueOf(stature));
        params.put("id", id);
        requestJson(listener, Constant.UPDATE_STATURE, params,
                LoginInfo.class);
    }
    
    public void updateSex(final OnInfoRequestListener listener,
            boolean sex, String id) {
        Map<String, String> params = new HashMap<String, String>();
        // Sex is sent as the text "true" or "false".
        params.put("sex", String.valueOf(sex));
        params.put("id", id);
        requestJson(listener, Constant.UPDATE_SEX, params,
                LoginInfo.class);
    }
    
    public void updateIcon(final OnInfoRequestListener listener,
            String filePath, String id) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("id", id);
        // Only id travels as a form field. The image at filePath is attached as the file part
        // named "icon".
        uploadFile(listener, Constant.UPDATE_ICON, params, filePath, "icon",
                LoginInfo.class);
    }
    
    public void updateEmail(final OnInfoRequestListener listener,
            String email, String id) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("email", email);
        params.put("id", id);
        requestJson(listener, Constant.UPDATE_EMAIL, params,
                LoginInfo.class);
    }
    
    public void updatePhone(final OnInfoRequestListener listener,
            String phone, String id) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("phone", phone);
        params.put("id", id);
        requestJson(listener, Constant.UPDATE_PHONE, params,
                LoginInfo.class);
    }
    
    public void updatePwd(final OnInfoRequestListener listener,
            String oldPwd, String newPwd, String id, Object tag) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("oldPwd", oldPwd);
        params.put("password", newPwd);
        params.put("id", id);
        // Unlike the profile updates, this call also passes the caller's tag on to requestJson.
        requestJson(listener, Constant.UPDATE_PWD, params,
                LoginInfo.class, tag);
    }
    
    public void sendUpdatePwdEmail(final OnInfoRequestListener listener,
            String username, String email) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("username", username);
        params.put("email", email);
        requestJson(listener, Constant.SEND_UPDATE_PWD_EMAIL, params,
                ResultInfo.class);
    }
    
    public void getUpdatePwdAuthCoder(final OnInfoRequestListener listener,
            String username, String phone, String code, Object tag) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("username", username);
        params.put("phone", phone);
        // The zone is fixed at 86 here, while updatePwdByPhone takes the area code from its
        // caller.
        params.put("zone", "86");
        params.put("code", code);
        requestJson(listener, Constant.SEND_UPDATE_PWD_CODE, params,
                ResultInfo.class, tag);
    }
    
    /**
     * 短信认证码服务给手机发认证码（区号 86）
     */
    public void sendSmsCode(final OnInfoRequestListener listener, String phone) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("zone", "86");
        params.put("phone", phone);
        requestJson(listener, Constant.SEND_SMS_CODE, params,
                ResultInfo.class);
    }
    
    /**
     * Sends the new password under the key password, the same key updatePwd uses, together with
     * the user name, phone, code and zone.
     */
    public void updatePwdByPhone(final OnInfoRequestListener listener,
            String username, String areaCode, String phone, String code, String newPwd) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("username", username);
        params.put("phone", phone);
        params.put("code", code);
        params.put("zone", areaCode);
        params.put("password", newPwd);
        requestJson(listener, Constant.UPDATE_PWD_BY_PHONE, params,
                ResultInfo.class);
    }
}
