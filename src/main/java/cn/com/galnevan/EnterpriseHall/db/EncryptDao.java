package cn.com.galnevan.EnterpriseHall.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Base64;

/**
 * The encoded user parameters handed to enterprise apps (table EncryptParams, also read by
 * UserProvider). A value is the Base64 of "Key=Value&..." written backwards.
 */
public class EncryptDao {

	private final SQLiteDatabase db;

	public EncryptDao(Context context) {
		db = DbHelperFactory.getHelper(context).getWritableDatabase();
		db.execSQL("CREATE TABLE IF NOT EXISTS EncryptParams (UserId TEXT PRIMARY KEY, EncryptParams TEXT)");
	}

	public void saveEncryptParams(String userId, String encryptParams) {
		ContentValues values = new ContentValues();
		values.put("UserId", userId);
		values.put("EncryptParams", encryptParams);
		db.insertWithOnConflict("EncryptParams", null, values, SQLiteDatabase.CONFLICT_REPLACE);
	}

	public String getEncryptParams(String userId) {
		Cursor cursor = db.rawQuery("SELECT EncryptParams FROM EncryptParams WHERE UserId = ?", new String[] { userId });
		try {
			return cursor.moveToFirst() ? cursor.getString(0) : "";
		} finally {
			cursor.close();
		}
	}

	public String encrypt(String userId) {
		return getEncryptParams(userId);
	}

	/**
	 * The Token of the user's parameters, encoded the same way.
	 */
	public String getAuthToken(String userId) {
		String params = getEncryptParams(userId);
		if (params.length() == 0) {
			return "";
		}
		String content = new String(Base64.decode(new StringBuilder(params).reverse().toString(), Base64.DEFAULT));
		for (String pair : content.split("&")) {
			if (pair.startsWith("Token=")) {
				String token = Base64.encodeToString(pair.getBytes(), Base64.NO_WRAP);
				return new StringBuilder(token).reverse().toString();
			}
		}
		return "";
	}
}
