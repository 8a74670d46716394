/*
 * Creates the SQLite database file used by DownloadProvider at schema version 1, with one table
 * holding a path, thread id and downloaded length per row.
 */
package com.lemon.publish;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DownloadDatabaseHelper extends SQLiteOpenHelper {
    public DownloadDatabaseHelper(Context context) {
        super(context, "baidudjmajiang.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("create table baidudjmajiang(_id integer primary key autoincrement,path text,threadid integer,downloadlength integer)");
    }

    /**
     * Upgrades change nothing, so a schema change needs code here.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {}
}
