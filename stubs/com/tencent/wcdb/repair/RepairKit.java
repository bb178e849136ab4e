/*
 * Stand-in for WCDB's RepairKit (com.tencent.wcdb.repair, whose native code does not load here): MasterInfo.save
 * writes the database's schema (sqlite_master) to the backup file, on Android's SQLite.
 */
package com.tencent.wcdb.repair;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

public class RepairKit {
    public static class MasterInfo {
        public static boolean save(SQLiteDatabase db, String path, byte[] key) {
            StringBuilder sb = new StringBuilder();
            Cursor c = db.rawQuery("SELECT type, name, tbl_name, sql FROM sqlite_master", null);
            try {
                while (c.moveToNext()) {
                    sb.append(c.getString(0)).append('\t').append(c.getString(1)).append('\t')
                            .append(c.getString(2)).append('\t').append(c.getString(3)).append('\n');
                }
            } finally {
                c.close();
            }
            try (FileOutputStream out = new FileOutputStream(path)) {
                out.write(sb.toString().getBytes(StandardCharsets.UTF_8));
                return true;
            } catch (IOException e) {
                return false;
            }
        }
    }
}
