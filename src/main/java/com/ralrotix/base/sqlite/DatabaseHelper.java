/*
 * Defines the SQLite schema for four tables in one database file at schema version 5: hourly
 * steps, shakes, footprints and chat messages. It creates them through SQLiteOpenHelper. Table and
 * column names are protected fields, so subclasses build their queries from the same strings the
 * CREATE statements use. The framework opens the file lazily: onCreate runs when the file is new,
 * and onUpgrade runs when the stored version is lower than VERSION.
 */
package com.ralrotix.base.sqlite;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.ralrotix.base.util.O;

public class DatabaseHelper extends SQLiteOpenHelper {

    /**
     * Integer flag values for the upload columns; the steps code writes T for uploaded rows and
     * selects rows equal to F as pending.
     */
    public static final int T = 1;
    public static final int F = 0;

    /**
     * The framework keys the stored data and its version to this file name, so a different name
     * opens a separate, empty database instead of upgrading this one.
     */
    private static final String DB_NAME = "youbu_1.0.2.db";

    /**
     * Raising this number makes the framework call onUpgrade on existing installs, passing the
     * version stored in the file as oldVersion.
     */
    private static final int VERSION = 5;

    private static final String TAG = "DatabaseHelper";
    
    /**
     * These names are shared by the CREATE statements and every subclass query. Existing tables
     * are never altered, because creation uses IF NOT EXISTS.
     */
    protected final String ST_ID = "stid";
    protected final String ST_UID = "stuid";
    protected final String ST_TABLE = "steps_table";
    protected final String ST_TIME = "sttime";
    protected final String ST_COUNT = "stcount";
    protected final String ST_GOAL = "stgoal";
    protected final String ST_UPLOAD = "stupload";
    
    protected final String SH_TABLE = "shake_table";
    protected final String SH_ID = "shid";
    protected final String SH_UID = "shuid";
    protected final String SH_COUNT = "shcount";
    protected final String SH_TIME = "shtime";
    protected final String SH_GOAL = "shgoal";
    protected final String SH_UPLOAD = "shupload";
    
    protected final String FO_TABLE = "footprint_table";
    protected final String FO_ID = "foid";
    protected final String FO_UID = "fouid";
    protected final String FO_LONGITUDE = "folongitude";
    protected final String FO_LATITUDE = "folatitude";
    protected final String FO_TIME = "fotime";
    protected final String FO_OPEN_TAG = "foopentag";
    protected final String FO_ACCURACY = "foaccuracy";
    protected final String FO_SPEED = "fospeed";
    
    protected final String CH_TABLE = "cchat";
    protected final String CH_ID = "cid";
    protected final String CH_TYPE = "ctype";
    protected final String CH_FROM = "cfrom";
    protected final String CH_TO = "cto";
    protected final String CH_MSG = "msg";
    protected final String CH_TAG = "tag";
    protected final String CH_TIMESTAMP = "ctimestamp";
    protected final String CH_STATE = "cstate";
    
    /**
     * 创建保存小时数据的表的sql语句
     */
    private final String HOUR_STEPS_SQL = "CREATE TABLE IF NOT EXISTS " + ST_TABLE + " (" 
            + ST_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
            + ST_UID + " VARCHAR(33), " 
            + ST_TIME + " DATETIME, " 
            + ST_COUNT + " INTEGER, " 
            + ST_GOAL + " INTEGER, " 
            + ST_UPLOAD + " BOOLEAN DEFAULT(0)" + ");";

    /**
     * Same column layout as the steps table, with its own names.
     */
    private final String SHAKE_SQL = "CREATE TABLE IF NOT EXISTS " + SH_TABLE + " ("
            + SH_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
            +SH_UID+ " VARCHAR(33), " 
            +SH_TIME+ " DATETIME, " 
            +SH_COUNT + " INTEGER, " 
            +SH_GOAL + " INTEGER, " 
            +SH_UPLOAD + " BOOLEAN DEFAULT(0)" + ");";
    
    /**
     * The open tag column groups footprint points into batches, and the subclass queries and
     * deletes points by that value.
     */
    private final String FOOTPRINT_SQL = "CREATE TABLE IF NOT EXISTS " + FO_TABLE + " (" 
            + FO_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
            + FO_UID + " VARCHAR(33), " 
            + FO_LONGITUDE + " NUMERIC, " 
            + FO_LATITUDE + " NUMERIC, " 
            + FO_TIME + " DATETIME, " 
            + FO_ACCURACY + " NUMERIC," 
            + FO_SPEED + " NUMERIC," 
            + FO_OPEN_TAG + " INTEGER" + " );";
    
    private final String CHAT_SQL = "CREATE TABLE IF NOT EXISTS " + CH_TABLE + " (" 
            + CH_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
            + CH_TYPE + " VARCHAR(20), " 
            + CH_FROM + " VARCHAR(33), " 
            + CH_TO + " VARCHAR(33), " 
            + CH_MSG + " TEXT, " 
            + CH_TAG + " NUMERIC," 
            + CH_TIMESTAMP + " NUMERIC,"
            + CH_STATE + " INTEGER" + " );";
    
    /**
     * Protected, so only subclasses construct it; the database itself is not opened until a
     * getReadableDatabase or getWritableDatabase call.
     */
    protected DatabaseHelper(Context context) {
        //注意第一个参数为上下文对象，第二个参数为数据库名称，第三个参数使用null即可，第四个参数为数据库的版本
        super(context, DB_NAME, null, VERSION);
    }
    
    @Override
    public void onCreate(SQLiteDatabase db) {
        // Each statement uses IF NOT EXISTS, so running it against a file that already holds the
        // table does nothing.
        db.execSQL(HOUR_STEPS_SQL);
        db.execSQL(SHAKE_SQL);
        db.execSQL(FOOTPRINT_SQL);
        db.execSQL(CHAT_SQL);
    }

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		O.e(TAG, "slite on upgrade");
		// A version 3 file lacks the footprint and chat tables, and a version 4 file lacks only
		// the chat table. Any other old version leaves the schema as it is, and IF NOT EXISTS
		// keeps a repeated create harmless.
		if (oldVersion == 3) {
			db.execSQL(FOOTPRINT_SQL);
			db.execSQL(CHAT_SQL);
		} else if (oldVersion == 4) {
			db.execSQL(CHAT_SQL);
		}
	}
    
}
