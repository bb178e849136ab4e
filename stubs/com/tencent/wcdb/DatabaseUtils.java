/* Stand-in for WCDB's DatabaseUtils (com.tencent.wcdb, whose native code does not load here): hands on to Android's android.database.DatabaseUtils. */
package com.tencent.wcdb;

import android.database.sqlite.SQLiteDatabase;

public class DatabaseUtils {
    public static String sqlEscapeString(String value) {
        return android.database.DatabaseUtils.sqlEscapeString(value);
    }

    public static String stringForQuery(SQLiteDatabase db, String query, String[] selectionArgs) {
        return android.database.DatabaseUtils.stringForQuery(db, query, selectionArgs);
    }

    public static long longForQuery(SQLiteDatabase db, String query, String[] selectionArgs) {
        return android.database.DatabaseUtils.longForQuery(db, query, selectionArgs);
    }
}
