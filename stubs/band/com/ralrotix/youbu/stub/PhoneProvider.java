package com.ralrotix.youbu.stub;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

/**
 * STAND-IN for the phone's call log, SMS and MMS content providers (the host's part, which
 * Robolectric doesn't have): one in-memory table per authority, call_log, sms and mms, holding the
 * columns the app reads. Registered with Robolectric.setupContentProvider under each authority.
 */
public class PhoneProvider extends ContentProvider {

    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("create table call_log (number text, type integer, new integer, date integer)");
        db.execSQL("create table sms (read integer)");
        db.execSQL("create table mms (read integer)");
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        return db.query(uri.getAuthority(), projection, selection, args, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        db.insert(uri.getAuthority(), null, values);
        return uri;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}
