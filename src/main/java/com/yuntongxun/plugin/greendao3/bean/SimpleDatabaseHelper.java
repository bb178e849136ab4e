package com.yuntongxun.plugin.greendao3.bean;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import android.database.Cursor;
import android.database.CursorWrapper;

import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseOpenHelper;
import org.greenrobot.greendao.database.StandardDatabase;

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

    /**
     * Rows are handed to the entities through a plain cursor: the entities read their columns
     * themselves (column count included), which greenDAO's window-copying cursor does not offer.
     */
    @Override
    protected Database wrap(SQLiteDatabase sqLiteDatabase) {
        return new StandardDatabase(sqLiteDatabase) {
            @Override
            public Cursor rawQuery(String sql, String[] selectionArgs) {
                return new CursorWrapper(super.rawQuery(sql, selectionArgs));
            }
        };
    }
}
