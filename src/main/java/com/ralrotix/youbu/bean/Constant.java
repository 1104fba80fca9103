/*
 * Builds every server endpoint as a public static string by appending a fixed path to one root, so
 * all endpoints share the same root. The static initializer runs build once; changeURL toggles
 * onTest and runs build again, reassigning every field in place. The fields are plain mutable
 * statics, so code that copied a URL into its own variable keeps the old root after a switch.
 */
package com.ralrotix.youbu.bean;

/**
 * 服务器地址。The two roots come from the settings youbu.server and youbu.server.test (Java system
 * properties), both by default the stub server on this machine. The URLs start on the test root;
 * changeURL, which the application calls once at its start, switches to the other root and back.
 */
public class Constant {

    /**
     * Used for either root when its system property is not set.
     */
    public static final String DEFAULT_ROOT = "http://localhost:8765/youbu/";

    /**
     * Starts true, so the first build reads youbu.server.test; each changeURL flips it, so two
     * calls bring back the test root.
     */
    private static boolean onTest = true;

    public static String ROOT_URL;
    public static String LOGIN_URL;
    public static String QQ_LOGIN_URL;
    public static String SINA_LOGIN_URL;
    public static String CHECK_USERNAME_URL;
    public static String REGISTER_URL;
    public static String SET_INFO_URL;
    public static String QQ_REGISTER_URL;
    public static String SINA_REGISTER_URL;
    public static String UPDATE_GOAL;
    public static String UPDATE_ALIAS;
    public static String UPDATE_WEIGHTL;
    public static String UPDATE_STATURE;
    public static String UPDATE_SEX;
    public static String UPDATE_ICON;
    public static String UPDATE_EMAIL;
    public static String UPDATE_PHONE;
    public static String UPDATE_PWD;
    public static String SEND_UPDATE_PWD_EMAIL;
    public static String SEND_UPDATE_PWD_CODE;
    public static String UPDATE_PWD_BY_PHONE;
    public static String SEND_SMS_CODE;
    public static String UPLOAD_STEPS_URL;
    public static String YESTERDAY_RANK;
    public static String LAST_WEEK_RANK_URL;
    public static String LAST_MONTH_RANK;
    public static String SEARCH_FRIEND_URL;
    public static String FRIEND_REQUEST_URL;
    public static String FRIEND_REQUEST_LIST_URL;
    public static String AGREE_FRIEND_URL;
    public static String CHECK_FIRMWARE_URL;
    public static String FIRMWARE_DIR_URL;
    public static String IMG_ROOT_URL;
    public static String UPDATE_PUSH_INFO;

    static {
        // Fills the fields when the class is loaded, so they are set before anything can read
        // them.
        build();
    }

    public static void changeURL() {
        onTest = !onTest;
        build();
    }

    private static void build() {
        // Reads the root for the current mode, falling back to DEFAULT_ROOT when the property is
        // absent.
        String root = System.getProperty(onTest ? "youbu.server.test" : "youbu.server", DEFAULT_ROOT);
        // Adds a missing trailing slash: a root ending in api becomes api/, so LOGIN_URL ends in
        // api/user/login.
        ROOT_URL = root.endsWith("/") ? root : root + "/";
        LOGIN_URL = ROOT_URL + "user/login";
        QQ_LOGIN_URL = ROOT_URL + "user/qqLogin";
        SINA_LOGIN_URL = ROOT_URL + "user/sinaLogin";
        CHECK_USERNAME_URL = ROOT_URL + "user/checkUsername";
        REGISTER_URL = ROOT_URL + "user/register";
        SET_INFO_URL = ROOT_URL + "user/setInfo";
        QQ_REGISTER_URL = ROOT_URL + "user/qqRegister";
        SINA_REGISTER_URL = ROOT_URL + "user/sinaRegister";
        UPDATE_GOAL = ROOT_URL + "user/updateGoal";
        UPDATE_ALIAS = ROOT_URL + "user/updateAlias";
        UPDATE_WEIGHTL = ROOT_URL + "user/updateWeight";
        UPDATE_STATURE = ROOT_URL + "user/updateStature";
        UPDATE_SEX = ROOT_URL + "user/updateSex";
        UPDATE_ICON = ROOT_URL + "user/updateIcon";
        UPDATE_EMAIL = ROOT_URL + "user/updateEmail";
        UPDATE_PHONE = ROOT_URL + "user/updatePhone";
        UPDATE_PWD = ROOT_URL + "user/updatePwd";
        SEND_UPDATE_PWD_EMAIL = ROOT_URL + "user/sendUpdatePwdEmail";
        SEND_UPDATE_PWD_CODE = ROOT_URL + "user/checkUpdatePwdCode";
        UPDATE_PWD_BY_PHONE = ROOT_URL + "user/updatePwdByPhone";
        // From here the endpoints use their own prefixes, such as sms, steps, rank, friend,
        // firmware, image and push, under the same root.
        SEND_SMS_CODE = ROOT_URL + "sms/send";
        UPLOAD_STEPS_URL = ROOT_URL + "steps/upload";
        YESTERDAY_RANK = ROOT_URL + "rank/yesterday";
        LAST_WEEK_RANK_URL = ROOT_URL + "rank/lastWeek";
        LAST_MONTH_RANK = ROOT_URL + "rank/lastMonth";
        SEARCH_FRIEND_URL = ROOT_URL + "friend/search";
        FRIEND_REQUEST_URL = ROOT_URL + "friend/request";
        FRIEND_REQUEST_LIST_URL = ROOT_URL + "friend/requests";
        AGREE_FRIEND_URL = ROOT_URL + "friend/agree";
        CHECK_FIRMWARE_URL = ROOT_URL + "firmware/check";
        FIRMWARE_DIR_URL = ROOT_URL + "firmware/file";
        IMG_ROOT_URL = ROOT_URL + "image";
        UPDATE_PUSH_INFO = ROOT_URL + "push/update";
    }
}
