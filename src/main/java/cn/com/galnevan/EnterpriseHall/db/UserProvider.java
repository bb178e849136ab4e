/*
 * Serves queries on one table of the app's SQLite database through a ContentProvider, using a
 * database helper that DbHelperFactory supplies when the provider is created.
 */
package cn.com.galnevan.EnterpriseHall.db;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

public class UserProvider extends ContentProvider {
	private SQLiteOpenHelper dbHelper;

	@Override
	public boolean onCreate() {
		dbHelper = DbHelperFactory.getHelper(getContext());
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {

		// The URI is not consulted, so every query reads the same table with no grouping. Strict
		// mode makes the builder check the selection on its own before the query runs.
		SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
		builder.setTables("EncryptParams");
		builder.setStrict(true);
		return builder.query(dbHelper.getReadableDatabase(),
				projection, selection, selectionArgs, null, null, sortOrder);
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		return 0;
	}

}
