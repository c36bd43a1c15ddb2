/*
 * Opens a SQLite database holding one search table of autoincrement ids and name text. The file is
 * either the default one or one named by the caller.
 */
package com.garvalin.maternalaid.util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 搜索关键字历史数据库, 表 search(_id, name)
 */
public class DBOpneHelper extends SQLiteOpenHelper {
    private static final String DB_NAME = "search_history.db";
    private static final int VERSION = 1;

    public DBOpneHelper(Context context) {
        super(context, DB_NAME, null, VERSION);
    }

    /**
     * 同样的search表, 存在名为 name + ".db" 的数据库中
     */
    public DBOpneHelper(Context context, String name) {
        super(context, name + ".db", null, VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("create table if not exists search(_id integer primary key autoincrement, name text)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any version change drops the table and recreates it empty, so stored keywords are lost.
        // This is not called while VERSION stays 1.
        db.execSQL("drop table if exists search");
        onCreate(db);
    }
}
