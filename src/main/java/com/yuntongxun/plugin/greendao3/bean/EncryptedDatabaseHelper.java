package com.yuntongxun.plugin.greendao3.bean;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.StandardDatabase;

/**
 * Open helper of a database kept with a passphrase. Android's SQLite has no cipher, so the file
 * is plain here; the passphrase is kept for the repair backup.
 */
public abstract class EncryptedDatabaseHelper extends SQLiteOpenHelper {

    protected final Context mContext;
    protected final String mPassphrase;

    public EncryptedDatabaseHelper(Context context, String name, int version, String passphrase) {
        super(context, name, null, version);
        mContext = context;
        mPassphrase = passphrase;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        onUpgrade(new StandardDatabase(db), oldVersion, newVersion);
    }

    public void onUpgrade(Database db, int oldVersion, int newVersion) {
    }

    public Database getWritableDb() {
        return new StandardDatabase(getWritableDatabase());
    }
}
