package com.ralrotix.base.util;

import android.content.Context;

/**
 * 调试日志
 */
public class DebugLog {

	private static final String TAG = "DebugLog";

	public static void logWarningOut(String tag, String msg) {
		O.w(tag, msg);
	}

	public static void logError(String msg) {
		O.e(TAG, msg);
	}

	public static void show(Context context, String msg) {
		O.show(context, msg);
	}
}
