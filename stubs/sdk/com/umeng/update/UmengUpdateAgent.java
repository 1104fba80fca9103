package com.umeng.update;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

/**
 * STAND-IN for the Umeng update SDK (an app-update service, not served): its update service knows
 * no version newer than the installed one. update(Context) checks quietly and only logs;
 * forceUpdate(Context) answers with a "already the newest version" toast, on the main thread as
 * the service's answer would come.
 */
public class UmengUpdateAgent {

    private static final String TAG = "UmengUpdateAgent";

    /**
     * The quiet check at start: with no newer version there is nothing to show.
     */
    public static void update(Context context) {
        Log.i(TAG, "no version newer than " + installedVersion(context));
    }

    /**
     * Resets the update options to their defaults; the stand-in has no options to change.
     */
    public static void setDefault() {
    }

    /**
     * The check the user asked for: answers that the installed version is the newest.
     */
    public static void forceUpdate(Context context) {
        final Context app = context.getApplicationContext();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Log.i(TAG, "newest version is the installed " + installedVersion(app));
                Toast.makeText(app, "当前已是最新版本", Toast.LENGTH_SHORT).show();
            }
        });
    }

    private static String installedVersion(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.versionName;
        } catch (Exception e) {
            return "?";
        }
    }
}
