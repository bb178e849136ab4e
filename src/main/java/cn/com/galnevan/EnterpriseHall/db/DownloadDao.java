package cn.com.galnevan.EnterpriseHall.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.com.galnevan.EnterpriseHall.model.DownloadFile;

/**
 * Download records, one per download URL.
 */
public class DownloadDao {

	private final SQLiteDatabase db;

	public DownloadDao(Context context) {
		db = DbHelperFactory.getHelper(context).getWritableDatabase();
		db.execSQL("CREATE TABLE IF NOT EXISTS Download (DownloadPath TEXT PRIMARY KEY, AppId TEXT, FileName TEXT, "
				+ "SaveUri TEXT, AppName TEXT, Progress INTEGER, Status INTEGER, FileLength INTEGER)");
	}

	public synchronized void insert(DownloadFile file) {
		ContentValues values = new ContentValues();
		values.put("DownloadPath", file.getDownloadPath());
		values.put("AppId", file.getAppId());
		values.put("FileName", file.getFileName());
		values.put("SaveUri", file.getSaveUri());
		values.put("AppName", file.getAppName());
		values.put("Progress", file.getProgress());
		values.put("Status", file.getStatus());
		values.put("FileLength", file.getFileLength());
		db.insertWithOnConflict("Download", null, values, SQLiteDatabase.CONFLICT_REPLACE);
	}

	public synchronized void update(DownloadFile file) {
		ContentValues values = new ContentValues();
		values.put("Progress", file.getProgress());
		values.put("Status", file.getStatus());
		db.update("Download", values, "DownloadPath = ?", new String[] { file.getDownloadPath() });
	}

	public synchronized void updateFileLength(DownloadFile file) {
		ContentValues values = new ContentValues();
		values.put("FileLength", file.getFileLength());
		values.put("Status", file.getStatus());
		db.update("Download", values, "DownloadPath = ?", new String[] { file.getDownloadPath() });
	}

	public synchronized DownloadFile query(String downloadPath) {
		Cursor cursor = db.rawQuery("SELECT AppId, FileName, Progress, DownloadPath, SaveUri, Status, AppName, FileLength "
				+ "FROM Download WHERE DownloadPath = ?", new String[] { downloadPath });
		try {
			if (!cursor.moveToFirst()) {
				return null;
			}
			DownloadFile file = new DownloadFile(cursor.getString(0), cursor.getString(1), cursor.getInt(2),
					cursor.getString(3), cursor.getString(4), cursor.getInt(5), cursor.getString(6));
			file.setFileLength(cursor.getInt(7));
			return file;
		} finally {
			cursor.close();
		}
	}

	public DownloadFile findByUrl(String url) {
		return query(url);
	}

	public boolean exists(String downloadPath) {
		return query(downloadPath) != null;
	}

	public boolean existsByUrl(String url) {
		return exists(url);
	}

	public synchronized void delete(String downloadPath) {
		db.delete("Download", "DownloadPath = ?", new String[] { downloadPath });
	}

	public void deleteByUrl(String url) {
		delete(url);
	}

	public synchronized void deleteAll() {
		db.delete("Download", null, null);
	}
}
