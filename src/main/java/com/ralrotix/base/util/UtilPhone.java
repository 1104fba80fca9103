package com.ralrotix.base.util;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CallLog;

/**
 * 未接来电与未读短信、彩信的数量
 */
public class UtilPhone {

	public static int queryMissedCalls(Context context) {
		return count(context, CallLog.Calls.CONTENT_URI, CallLog.Calls.TYPE + "=? and " + CallLog.Calls.NEW + "=?",
				new String[] { String.valueOf(CallLog.Calls.MISSED_TYPE), "1" });
	}

	public static int queryNewSmsCount(Context context) {
		return count(context, Uri.parse("content://sms/inbox"), "read=?", new String[] { "0" });
	}

	public static int queryNewMmsCount(Context context) {
		return count(context, Uri.parse("content://mms/inbox"), "read=?", new String[] { "0" });
	}

	/**
	 * Rows matching the selection; 0 when the provider is missing or refuses.
	 */
	private static int count(Context context, Uri uri, String selection, String[] args) {
		Cursor cursor = null;
		try {
			cursor = context.getContentResolver().query(uri, null, selection, args, null);
			return cursor == null ? 0 : cursor.getCount();
		} catch (RuntimeException e) {
			O.e("UtilPhone", uri + ": " + e.getMessage());
			return 0;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}
}
