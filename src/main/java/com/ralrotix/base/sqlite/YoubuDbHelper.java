/*
 * Gives the app one shared helper for reading and writing steps and footprint rows in the database
 * that DatabaseHelper defines. Callers get it from instance(), which builds it once on the
 * application context. Each method then fetches the database from the open helper per call and
 * closes every cursor before returning. Steps rows are addressed by the pair of user id and time
 * string, so count and upload updates and deletes match on that pair, while goal updates match a
 * time range. Footprints are grouped by an open tag, which the max-tag lookup, per-tag query, time
 * list and per-tag delete all work on. Time ranges compare the stored time values with >= and <=,
 * so bounds must use the same format as the stored values.
 */
package com.ralrotix.base.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ralrotix.youbu.bean.Footprint;
import com.ralrotix.youbu.bean.Steps;
import com.ralrotix.base.util.UtilTime;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**SQLite数据库的Helper类。提供基本的增、删、改、查，唯一实例的提供。
 */
public class YoubuDbHelper extends DatabaseHelper {
    
    private static final String TAG = "YoubuDbHelper";
    
    /**
     * Null until the first instance call, then kept for the life of the process.
     */
    private static YoubuDbHelper helper = null;
    
    private YoubuDbHelper(Context context) {
        super(context);
    }
   
//================= 插入 start =====================//
    
    public void insetSteps(Steps sSteps) {
        // The upload flag is stored as T or F, which is the form queryNoUpload and queryNoUpload's
        // flag check expect.
        ContentValues cv = new ContentValues();
        cv.put(ST_UID, sSteps.getUid());
        cv.put(ST_TIME, sSteps.getDate());
        cv.put(ST_COUNT, sSteps.getCount());
        cv.put(ST_GOAL, sSteps.getGoal());
        cv.put(ST_UPLOAD, sSteps.isUpload() ? T : F);
        getWritableDatabase().insert(ST_TABLE, null, cv);
    }
    
    /**
     * One writable database is reused for the whole loop, and each row is inserted by its own
     * statement without a surrounding transaction. An empty argument list inserts nothing.
     */
    public void insetSteps(Steps... stepsStes) {
        SQLiteDatabase db = getWritableDatabase();
        for (int index = 0; index < stepsStes.length; index++) {
            Steps sSteps = stepsStes[index];
            ContentValues cv = new ContentValues();
            cv.put(ST_UID, sSteps.getUid());
            cv.put(ST_TIME, sSteps.getDate());
            cv.put(ST_COUNT, sSteps.getCount());
            cv.put(ST_GOAL, sSteps.getGoal());
            cv.put(ST_UPLOAD, sSteps.isUpload());
            db.insert(ST_TABLE, null, cv);
        }
    }
    
//================= 插入 end =====================//
    
//================= 删除 start =====================//
    /**
     * 删除一个Steps
     * @param uid
     * @param time
     */
    public void deleteSteps(String uid, String time) {
        // Removes every row whose uid and time both match, which may be zero or several rows.
        SQLiteDatabase db = getWritableDatabase();
        db.delete(ST_TABLE, ST_UID+"=? and "+ST_TIME+"=?", 
                new String[]{uid, time});
    }
    
//================= 删除 end =====================//
    
//================= 更新 start =====================//
    /**
     * 根据时间和uid，更新其count
     * @param hourSteps
     */
    public void updateStep(Steps hourSteps){
        // Only the count column is written; goal and upload keep their values, and if no row
        // matches, nothing is inserted.
        ContentValues cv = new ContentValues();
        cv.put(ST_COUNT, hourSteps.getCount());
        SQLiteDatabase db = getWritableDatabase();
        db.update(ST_TABLE, cv, ST_UID+"=? and "+ST_TIME+"=?", 
                new String[]{hourSteps.getUid(), hourSteps.getDate()});
    }
    
    /**
     * 修改上传状态
     * @param uid
     * @param hourSteps
     */
    public void updateUpload(String uid, Steps hourSteps) {
        // The row is matched by the uid argument, not by hourSteps.getUid(), together with
        // hourSteps' date.
        ContentValues cv = new ContentValues();
        cv.put(ST_UPLOAD, hourSteps.isUpload());
        SQLiteDatabase db = getWritableDatabase();
        db.update(ST_TABLE, cv, ST_UID+"=? and "+ST_TIME+"=?", 
                new String[]{uid, hourSteps.getDate()});
    }
    
    /**
     * 修改上传状态
     * @param hourStepsArr
     */
    public void updateUpload(Steps... hourStepsArr) {
        // Delegates one update per element, using each element's own uid.
        Steps hs;
        for (int index = 0; index < hourStepsArr.length; index++) {
            hs = hourStepsArr[index];
            updateUpload(hs.getUid(), hs);
        }
    }
    
    /**
     * 更新目标
     * @param uid
     * @param hourSteps
     */
    public void updateGoal(String uid, Steps hourSteps) {
        // Writes the goal to every row of this uid whose time lies between getDate() and
        // getMonth(), both ends inclusive, so many hourly rows can change in one call.
        ContentValues cv = new ContentValues();
        cv.put(ST_GOAL, hourSteps.getGoal());
        SQLiteDatabase db = getWritableDatabase();
        db.update(ST_TABLE, cv, ST_UID+"=? and "+ST_TIME+">=? and "+ST_TIME+" <=?", 
                new String[]{uid, hourSteps.getDate(), hourSteps.getMonth()});
    }
    
//================= 更新 end =====================//
    
//================= 查询 start =====================//
    
    /**
     * 查询某个小时的运动步数
     * @param uid
     * @param time
     * @return 返回count。如果没找到，则返回-1。
     */
    public int select(String uid, String time) {
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.query(ST_TABLE, null, ST_UID+"=? and "+ST_TIME+"=?", 
                new String[]{uid, time}, null, null, null);
        // Stays -1 when no row matches. When several rows share the uid and time, only the first
        // row's count is returned.
        int c = -1;
        if(cursor.moveToNext() && !cursor.isNull(0)){
            c = cursor.getInt(cursor.getColumnIndex(ST_COUNT));
        }
        cursor.close();
        return c;
    }
    
    /**
     * 查询某段时间内的小时步数
     * @param uid
     * @param minTime
     * @param maxTime
     * @return
     */
    public List<Steps> selectSteps(String uid, String minTime, String maxTime){
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.query(ST_TABLE, null, 
                ST_UID+"=? AND "+ST_TIME+">=? AND "+ST_TIME+"<=?", 
                new String[]{uid, minTime, maxTime}, null, null, null);
        List<Steps> list = new ArrayList<Steps>();
        Steps step ;
        while(cursor.moveToNext() && !cursor.isNull(0)){
            String time = cursor.getString(cursor.getColumnIndex(ST_TIME));
            int count = cursor.getInt(cursor.getColumnIndex(ST_COUNT));
            int goal = cursor.getInt(cursor.getColumnIndex(ST_GOAL));
            // Each Steps object takes the uid argument rather than reading it from the row, and
            // its upload flag is not read from the table.
            step = new Steps(uid, time, count, goal);
            list.add(step);
        }
        cursor.close();
        return list;
    }
    
    /**
     * 查询未上传的数据
     * @param uid
     * @return 返回未上传的Steps的列表
     */
    public List<Steps> queryNoUpload(String uid) {
        SQLiteDatabase db = getReadableDatabase();
        // The flag is bound as the string "0" (String.valueOf(F)), so only rows still marked F
        // come back; a row written with T is skipped.
        Cursor cursor = db.query(ST_TABLE, null, 
                ST_UID+"=? and "+ST_UPLOAD+"=?",
                new String[]{uid, String.valueOf(F)}, null, null, null);
        List<Steps> stepsList = new ArrayList<Steps>();
        Steps hourSteps;
        while(cursor.moveToNext() && !cursor.isNull(0)) {
            hourSteps = new Steps();
            hourSteps.setUid(uid);
            hourSteps.setCount(cursor.getInt(cursor.getColumnIndex(ST_COUNT)));
            hourSteps.setDate(cursor.getString(cursor.getColumnIndex(ST_TIME)));
            hourSteps.setGoal(cursor.getInt(cursor.getColumnIndex(ST_GOAL)));
            // True only when the stored value equals T.
            hourSteps.setUpload(cursor.getInt(cursor.getColumnIndex(ST_UPLOAD)) == T);
            stepsList.add(hourSteps);
        }
        cursor.close();
        return stepsList;
    }
    
    /**
     * 将stepsList中包含的步伐更改为已经上传状态。（根据stepsList中的时间uid修改
     * @param stepsList
     */
    public void changeUploadState(List<Steps> stepsList) {
        // Each listed Steps sets T on the rows matching its date and uid. Entries with no matching
        // row change nothing, and an empty list runs no update.
        SQLiteDatabase db = getWritableDatabase();
        Steps hourSteps;
        for (int i = 0; i < stepsList.size(); i++) {
            hourSteps = stepsList.get(i);
            ContentValues cv = new ContentValues();
            cv.put(ST_UPLOAD, T);
            db.update(ST_TABLE, cv, ST_TIME+"=? and "+ST_UID+"=?",
                    new String[]{hourSteps.getDate(), hourSteps.getUid()});
        }
    }
    
    /**
     * 查询瑜伴数据库里当前用户的运动的最大的日期记录
     * @return
     */
    public String queryHistoryMaxTime(String uid){
        // In SQL, max over no rows still yields one row holding NULL, so the isNull check below
        // returns null for a user with no steps rows.
        String sql = "select max("+ST_TIME+") from " +ST_TABLE+ " where "+ST_UID+"=?";
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.rawQuery(sql, new String[]{uid});
        String time = null;
        if (cursor.moveToNext() && !cursor.isNull(0)) {
            time = cursor.getString(0);
        }
        cursor.close();
        return time;
    }
    
    /**
     * 从数据库中找出最小时间的数据
     * @param uid 用户id 
     * @return 
     */
    public Date minDay(String uid){
        // Ascending order with limit 0, 1 keeps only the earliest time. That string is parsed by
        // UtilTime.str2Date; if the user has no rows, the current time is returned instead.
        String sql = "select "+ST_TIME+" from "+ST_TABLE+" where "+ST_UID+"=? order by "+ST_TIME+ " asc limit 0, 1";
        SQLiteDatabase db = getReadableDatabase();
        Cursor c = db.rawQuery(sql, new String[]{uid});
        String time = null;
        Date date = null;
        if(c.moveToNext() && !c.isNull(0)){
            time = c.getString(c.getColumnIndex(ST_TIME));
            c.close();
            date = UtilTime.str2Date(time);
        } else {
            c.close(); 
            date = new Date(System.currentTimeMillis());
        }
        return date;
    }
    
//================= 查询 end =====================//

//================= footprint start =====================//
    
    /**
     * 插入一条足迹记录
     * @param footprint
     */
    public void insertFootprint(Footprint footprint) {
        SQLiteDatabase db = getWritableDatabase();
        // Shares its column mapping with the update method through footprintToContentValues.
        db.insert(FO_TABLE, null, footprintToContentValues(footprint));
    }
    
    /**
     * 更新一条足迹记录
     * @param oldTime
     * @param footprint
     */
    public void udpateFootprint(String oldTime, Footprint footprint) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues cv = footprintToContentValues(footprint);
        // The row is found by the old time, and every column, including the time, is overwritten
        // from footprint. This lets a point move to a new time.
        db.update(FO_TABLE, cv, FO_UID + "=? AND " + FO_TIME + "=?",
                new String[]{footprint.getUid(), oldTime});
    }
    
    /**
     * 将足迹数据转化为ContentValues
     * @param footprint
     * @return
     */
    private ContentValues footprintToContentValues(Footprint footprint){
        ContentValues cv = new ContentValues();
        cv.put(FO_UID, footprint.getUid());
        cv.put(FO_LATITUDE, footprint.getLatitude());
        cv.put(FO_LONGITUDE, footprint.getLongitude());
        // The time is stored as UtilTime.getSecondFormat output, so the range bounds passed to
        // queryFootprint must use that same format to compare correctly.
        cv.put(FO_TIME, UtilTime.getSecondFormat(footprint.getTime()));
        cv.put(FO_OPEN_TAG, footprint.getOpenTag());
        cv.put(FO_ACCURACY, footprint.getAccuracy()); 
        cv.put(FO_SPEED, footprint.getSpeed());
        return cv;
    }
    
    /**
     * 查找指定用户在指定时间段内的足迹数据
     * @param uid
     * @param minTime
     * @param maxTime
     * @return
     */
    public List<Footprint> queryFootprint(String uid, String minTime, String maxTime) {
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.query(FO_TABLE, null, 
                FO_UID + "=? and " + FO_TIME + ">=? and " + FO_TIME + "<=?",
                new String[]{uid, minTime, maxTime}, null, null, null);
        List<Footprint> footprintList = new ArrayList<Footprint>();
        while(cursor.moveToNext() && !cursor.isNull(0)) {
            footprintList.add(cutsorToFootprint(cursor));
        }
        cursor.close();
        return footprintList;
    }
    
    /**
     * Returns all of one user's points that share a single open tag, in the order the query yields
     * them.
     */
    public List<Footprint> queryFootprint(String uid, long openGPSTag) {
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.query(FO_TABLE, null, 
                FO_UID + "=? and " + FO_OPEN_TAG + "=?",
                new String[]{uid, "" + openGPSTag}, null, null, null);
        List<Footprint> footprintList = new ArrayList<Footprint>();
        while(cursor.moveToNext() && !cursor.isNull(0)) {
            footprintList.add(cutsorToFootprint(cursor));
        }
        cursor.close();
        return footprintList;
    }
    
    /**
     * 将Cursor转换为Footprint对象
     * @param cursor
     * @return
     */
    private Footprint cutsorToFootprint(Cursor cursor){
        // Columns are looked up by name, so the column order of the table does not matter.
        // Accuracy and speed are read back as float even though they are stored as NUMERIC.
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
    
    /**
     * 获取最大的openTag的值。如果没有值，则返回0。
     * @return
     */
    public int getMaxFootprintOpenTag(){
        // Not filtered by uid, so this is the largest tag across all users. For stored tags 1, 2
        // and 5 it returns 5; an empty table gives a NULL max, and the method returns 0.
        String sql = "select max(" + FO_OPEN_TAG + ") from " + FO_TABLE;
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.rawQuery(sql, null);
        int tag = 0;
        if(cursor.moveToNext() && !cursor.isNull(0)) {
            tag = cursor.getInt(0);
        }
        cursor.close();
        return tag;
    }
    
    /**
     * 获取足迹的时间列表
     * @return
     */
    public List<Object[]> getFootprintList() {
        // One row per open tag, turned into an array of [latest time string, earliest time string,
        // tag]. There is no uid filter, so the groups span all users.
        String sql = "select max("+FO_TIME+"), min("+FO_TIME+"), "+FO_OPEN_TAG+" from " +FO_TABLE+" group by " + FO_OPEN_TAG;
        List<Object[]> footprintList = new ArrayList<Object[]>();
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.rawQuery(sql, null);
        Object[] objs;
        while(cursor.moveToNext() && !cursor.isNull(0)) {
            objs = new Object[3];
            objs[0] = cursor.getString(0);
            objs[1] = cursor.getString(1);
            objs[2] = cursor.getInt(2);
            footprintList.add(objs);
        }
        cursor.close();
        return footprintList;
    }
    
    /**
     * 删除指定openTag的足迹数据
     * @param openTag
     */
    public void deleteFootprintByOpenTag(int openTag){
        // Deletes the points with this tag for every user, since there is no uid condition.
        String sql = "delete from " + FO_TABLE + " where " + FO_OPEN_TAG + "=?";
        SQLiteDatabase db = getReadableDatabase();
        db.execSQL(sql, new Object[]{openTag});
    }
    
//================= footprint end =====================//
    
//================= sum部分 start =====================//
    
    /**
     * 查询某段时间内的步数总和
     * @param uid
     * @param minTime
     * @param maxTime
     * @return 步数总和，如果没有该段时间的步数，则步数总和为-1
     */
    public int queryStepsCount(String uid, String minTime, String maxTime) {
        // Sums counts in the inclusive time range. For example, two matching rows with counts 120
        // and 300 give 420; with no matching rows, sum yields NULL and the method returns -1
        // rather than 0.
        String sql = "select sum("+ST_COUNT+") from "+ST_TABLE + " where "+ST_TIME+">=? and "+ST_TIME+" <=? and "+ST_UID+"=?";
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.rawQuery(sql, new String[]{minTime, maxTime, uid});
        int c = 0;
        boolean isEmpty = true;
        if (cursor.moveToNext() && !cursor.isNull(0)) {
            isEmpty = false;
            c = cursor.getInt(0);
        }
        cursor.close();
        return isEmpty?-1:c;
    }
    
    /**
     * 查询计算今天零点之前的数据条数
     * @param uid
     * @return
     */
    public int historyStepsRowsCount(String uid) {
        Calendar cal = Calendar.getInstance();
        // Sets the calendar to midnight today in the default time zone. Rows timed at or before
        // that instant, midnight included, are counted, and count over the count column skips rows
        // whose count is NULL.
        cal.set(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DATE), 0, 0, 0);
        String date = UtilTime.getSecondFormat(cal.getTime());
        String sql = "select count("+ST_COUNT+") from "+ST_TABLE + " where "+ST_UID+"=? and "+ST_TIME+"<=?";
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.rawQuery(sql, new String[]{uid, date});
        int c = 0;
        if (cursor.moveToNext() && !cursor.isNull(0)) {
            c = cursor.getInt(0);
        }
        cursor.close();
        return c;
    }
    
    /**
     * 查询某段时间内的步数总和和目标数的最大值
     * @param uid
     * @param minTime
     * @param maxTime
     * @return 返回一个长度为2的int[]。index=0处的值是步数总和，index=1处的值是目标步数最大值。如果没有该段时间的步数，则返回null
     */
    public int[] queryStepsCountAndMaxGoal(String uid, String minTime, String maxTime) {
        String sql = "select sum("+ST_COUNT+"), max("+ST_GOAL+") from "+ST_TABLE+
                " where "+ST_TIME+">=? and "+ST_TIME+" <=? and "+ST_UID+"=?";
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.rawQuery(sql, new String[]{minTime, maxTime, uid});
        int count, mx;
        int[] arrays = null;
        // The aggregate query always returns one row; both values are NULL only when no row
        // matched, which makes the method return null. For counts 120 and 300 with goals 8000 and
        // 10000, the result is {420, 10000}.
        if (cursor.moveToNext() && (!cursor.isNull(0) || !cursor.isNull(1))) {
            count = cursor.getInt(0);
            mx = cursor.getInt(1);
            arrays = new int[] {count, mx};
        }
        cursor.close();
        return arrays;
    }
    
//================= sum部分 end =====================//
    
//======= 单例  =====  ========//
    public static YoubuDbHelper instance(Context context) {
        // Only the first call uses its context, and the helper holds that context's application
        // context; later calls ignore the argument and return the same object.
        if (helper == null) {
            helper = new YoubuDbHelper(context.getApplicationContext());
        }
        return helper;
    }
    
}
