package com.ralrotix.base.amap;

import android.util.Log;

/**
 * Debug log for the map and location code.
 */
public class Logger {

    private static final String DEFAULT_TAG = "youbu";

    /**
     * A null tag (e.g. a fragment without one) logs under "youbu".
     */
    public static void log(String tag, String msg) {
        Log.d(tag == null ? DEFAULT_TAG : tag, String.valueOf(msg));
    }
}
