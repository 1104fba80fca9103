/*
 * Replays recorded test footprints from a SQLite file on external storage into the location
 * pipeline, as if they were live fixes. read opens the database on a background thread, selects
 * the test rows with positive speed and hands the cursor to readData. readData turns each row into
 * a Footprint, wraps it as an AMapLocation and feeds it to FootprintManager.onTestSearched at
 * roughly ten rows per second. Each change of speed band is logged, so the log shows where the
 * replay crosses the bands.
 */
package com.ralrotix.youbu;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.amap.api.location.AMapLocation;
import com.ralrotix.base.util.O;
import com.ralrotix.youbu.bean.Footprint;
import com.ralrotix.youbu.datacenter.DBManager;
import com.ralrotix.youbu.datacenter.FootprintManager;
import com.ralrotix.base.util.UtilTime;

public class TestGPS {
	private static final String TAG = "TestSPS";
	protected static final String FO_UID 		= "fouid";
	/**位置纬度*/
	protected static final String FO_LATITUDE 	= "folatitude";
	/**位置经度*/
	protected static final String FO_LONGITUDE 	= "folongitude";
	/**位置时间*/
	protected static final String FO_TIME 		= "fotime";
	/**开关锁标志*/
	protected static final String FO_OPEN_TAG 	= "foopentag";
	/**定位精度*/
	protected static final String FO_ACCURACY 	= "foaccuracy";
	/**运动速度*/
	protected static final String FO_SPEED 		= "fospeed";


	/** 脚印数据表*/
	protected static final String FO_TABLE 		= "footprint_table";
	protected static final String FO_ID 		= "foid";

	/**
	 * Opens read-only, so the replay cannot write to the recorded data; the caller owns the handle
	 * and must close it.
	 */
	public static SQLiteDatabase db(){
		return SQLiteDatabase.openDatabase("/storage/sdcard1/youbu_1.0.2.db", null, SQLiteDatabase.OPEN_READONLY);
	}

	public static SQLiteDatabase db2() {
		return SQLiteDatabase.openDatabase("/storage/sdcard1/g_n.db", null, SQLiteDatabase.OPEN_READONLY);
	}

	/**
	 * Runs on its own thread because the query and the 100 ms pause per row in readData would
	 * otherwise block the caller for the whole replay. The filter keeps rows whose uid starts with
	 * "test" and whose speed is above zero.
	 */
	public static void read(){
		Thread thread = new Thread() {
			@Override
			public void run() {
				SQLiteDatabase db = db();
				Cursor cursor = db.query(FO_TABLE, null, FO_UID + " like ? and " + FO_SPEED + " > 0", new String[]{"test%"}, null, null, null);
				readData(cursor);
				db.close();
			}
		};
		thread.start();
	}
	
	public static void insertFootprint(Footprint footprint){
		DBManager.instance().insertFootprint(YoubuApplication.getYoubuContext(), footprint);
	}

	
	
	/**
	 * Maps a Footprint back to column values, without the id column; the time is written as a
	 * formatted string through UtilTime.getSecondFormat.
	 */
	private static ContentValues footprintToContentValues(Footprint footprint){
		ContentValues cv = new ContentValues();
		cv.put(FO_UID, footprint.getUid());
		cv.put(FO_LATITUDE, footprint.getLatitude());
		cv.put(FO_LONGITUDE, footprint.getLongitude());
		cv.put(FO_TIME, UtilTime.getSecondFormat(footprint.getTime()));
		cv.put(FO_OPEN_TAG, footprint.getOpenTag());
		cv.put(FO_ACCURACY, footprint.getAccuracy());
		cv.put(FO_SPEED, footprint.getSpeed());
		return cv;
	}
	
	public static void readData(Cursor cursor){
		int type = 0;
		int count = 0;
		int t = 0;
		// Stops at the end of the cursor or at the first row whose first column is null, whichever
		// comes first.
		while (cursor.moveToNext() && !cursor.isNull(0)) {
			Footprint f = cutsorToFootprint(cursor);
			count++;
			// Bands are 1 below 10, 2 from 10 up to but not including 15, and 3 from 15 up. For
			// speeds 5, 5, 12 the log reads "type:1 1" then "type:2 3", and the line after the
			// loop logs the last band with the total count.
			if (f.getSpeed() < 10) {
				t = 1;
			} else if (f.getSpeed() >= 10 && f.getSpeed() < 15){
				t = 2;
			} else {
				t = 3;
			}
			// log only when the speed category changes
			if (type != t) {
				type = t;
				O.o(TAG, "type:" + t + " " + count);
			}
			
			FootprintManager m = FootprintManager.getInstance(YoubuApplication.getYoubuContext());
			// The location's provider name is the text after the last underscore of the uid, so
			// "test_gps" gives "gps"; a uid without an underscore is used whole.
			String [] arr = f.getUid().split("_");
			AMapLocation aMapLocation = new AMapLocation(arr[arr.length - 1]);
			aMapLocation.setLatitude(f.getLatitude());
			aMapLocation.setLongitude(f.getLongitude());
			aMapLocation.setSpeed(f.getSpeed());
			aMapLocation.setTime(f.getTime().getTime());
			aMapLocation.setAccuracy(f.getAccuracy());
			m.onTestSearched(aMapLocation);
			
			// Paces the replay so consecutive fixes reach the manager about 100 ms apart.
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		O.o(TAG, "type:" + t + " " + count);
		cursor.close();
	}
	
	/**
	 * Looks columns up by name, so column order in the table does not matter; the time column is
	 * read as a string and handed to Footprint.setTime.
	 */
	private static Footprint cutsorToFootprint(Cursor cursor){
		Footprint footprint = new Footprint();
		footprint.setId(cursor.getInt(cursor.getColumnIndex(FO_ID)));
		footprint.setUid(cursor.getString(cursor.getColumnIndex(FO_UID)));
		footprint.setLatitude(cursor.getDouble(cursor.getColumnIndex(FO_LATITUDE)));
		footprint.setLongitude(cursor.getDouble(cursor.getColumnIndex(FO_LONGITUDE)));
		footprint.setTime(cursor.getString(cursor.getColumnIndex(FO_TIME)));
		footprint.setOpenTag(cursor.getInt(cursor.getColumnIndex(FO_OPEN_TAG)));
		footprint.setAccuracy(cursor.getFloat(cursor.getColumnIndex(FO_ACCURACY)));
		footprint.setSpeed(cursor.getFloat(cursor.getColumnIndex(FO_SPEED)));
		return footprint;
	}
}
