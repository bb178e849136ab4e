package com.yuntongxun.plugin.greendao3.bean;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import org.greenrobot.greendao.database.DatabaseOpenHelper;

/**
 * The plain (unencrypted) open helper of the plug-ins' database, on Android's SQLite.
 */
public abstract class SimpleDatabaseHelper extends DatabaseOpenHelper {

    public SimpleDatabaseHelper(Context context, String name, int version) {
        super(context, name, version);
    }

    public SimpleDatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }
}
