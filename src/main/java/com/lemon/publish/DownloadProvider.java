/*
 * Exposes the download-record table through a ContentProvider. Each query, insert, update and
 * delete gets the database from DownloadDatabaseHelper and acts only when the URI matches
 * authority/tableName. Unmatched URIs give null from query and 0 from delete and update, and their
 * inserts are skipped.
 */
package com.lemon.publish;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

public class DownloadProvider extends ContentProvider {
    private SQLiteOpenHelper dbHelper;
    /** URIs that are not registered fall through to the default branch. */
    private static UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
    public static String authority = "baidudjmajiang";
    public static String tableName = "baidudjmajiang";
    static {
        // Code 10 marks the single table URI; all four switches below test this value, so changing
        // it means changing each of them.
        uriMatcher.addURI(authority, tableName, 10);
    }
    @Override
    public boolean onCreate() {
        // The helper opens the database lazily, on the first getReadableDatabase or
        // getWritableDatabase call.
        dbHelper = new DownloadDatabaseHelper(getContext());
        return false;
    }

    @Override
    public Cursor query(Uri uri, String[] inView, String wherePattern, String[] selectionArgs, String sortOrder) {
        SQLiteDatabase database = dbHelper.getReadableDatabase();
        switch (uriMatcher.match(uri)) {
            case 10:
                return database.query(tableName, inView, wherePattern, selectionArgs, null, null, sortOrder);
            default:
                return null;
        }
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        SQLiteDatabase database = this.dbHelper.getWritableDatabase();
        switch (uriMatcher.match(uri)) {
            case 10:
                // The new row id is discarded and null returned, so callers get no URI for the
                // row; "_id" is the column SQLite fills with NULL when values is empty.
                database.insert(tableName, "_id", values);
        }
        return null;
    }

    @Override
    public int delete(Uri uri, String wherePattern, String[] whereArgs) {
        SQLiteDatabase database = this.dbHelper.getWritableDatabase();
        switch (uriMatcher.match(uri)) {
            case 10:
                return database.delete(tableName, wherePattern, whereArgs);
        }
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String wherePattern, String[] whereArgs) {
        SQLiteDatabase database = this.dbHelper.getWritableDatabase();
        switch (uriMatcher.match(uri)) {
            case 10:
                return database.update(tableName, values, wherePattern, whereArgs);
        }
        return 0;
    }
}
