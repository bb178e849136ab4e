package cn.com.galnevan.EnterpriseHall.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.com.galnevan.EnterpriseHall.model.AppInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Two tables: App holds the store's app list as the server last sent it, InstalledApp the apps
 * that are on this device's list (with the version installed). The apps shown on the apps tab are
 * the installed ones, with the store's data of each.
 */
public class AppDao {

	private static final String COLUMNS = "a.AppId, a.AppBundleId, a.AppName, a.AppType, a.AppVerId, a.CategoryType, "
			+ "a.AppRequestUrl, a.HasKey, a.NeedNotification";

	private final SQLiteDatabase db;

	public AppDao(Context context) {
		db = DbHelperFactory.getHelper(context).getWritableDatabase();
		db.execSQL("CREATE TABLE IF NOT EXISTS App (AppId TEXT PRIMARY KEY, AppBundleId TEXT, AppName TEXT, "
				+ "AppType TEXT, AppVerNo TEXT, AppVerId TEXT, CategoryType TEXT, AppRequestUrl TEXT, "
				+ "HasKey INTEGER, NeedNotification INTEGER)");
		db.execSQL("CREATE TABLE IF NOT EXISTS InstalledApp (AppId TEXT PRIMARY KEY, AppBundleId TEXT, "
				+ "AppVerNo TEXT, InstallTime INTEGER)");
	}

	/**
	 * Replaces the store's list with the given apps.
	 */
	public void saveApps(List<AppInfo> apps) {
		db.beginTransaction();
		try {
			db.delete("App", null, null);
			for (AppInfo app : apps) {
				ContentValues values = new ContentValues();
				values.put("AppId", app.getAppId());
				values.put("AppBundleId", app.getAppBundleId());
				values.put("AppName", app.getAppName());
				values.put("AppType", app.getAppType());
				values.put("AppVerNo", app.getAppVerNo());
				values.put("AppVerId", app.getAppVerId());
				values.put("CategoryType", app.getCategoryType());
				values.put("AppRequestUrl", app.getAppReqeustUrl());
				values.put("HasKey", app.getHasKey());
				values.put("NeedNotification", app.getNeedNotification());
				db.insert("App", null, values);
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * Adds the app to this device's list, or updates its installed version.
	 */
	public void save(AppInfo app) {
		ContentValues values = new ContentValues();
		values.put("AppId", app.getAppId());
		values.put("AppBundleId", app.getAppBundleId());
		values.put("AppVerNo", app.getAppVerNo());
		values.put("InstallTime", app.getInstallTime());
		db.insertWithOnConflict("InstalledApp", null, values, SQLiteDatabase.CONFLICT_REPLACE);
	}

	public void updateNativeApp(AppInfo app) {
		save(app);
	}

	/**
	 * The installed apps, oldest first; apps the store no longer lists are left out.
	 */
	public List<AppInfo> getDisplayApps() {
		return queryInstalled(null, null);
	}

	public List<AppInfo> getInstalledApps() {
		return queryInstalled(null, null);
	}

	public List<AppInfo> getUninstalledApps() {
		return query("SELECT " + COLUMNS + ", a.AppVerNo FROM App a WHERE a.AppId NOT IN (SELECT AppId FROM InstalledApp)",
				null);
	}

	public List<AppInfo> getAllApps() {
		return query("SELECT " + COLUMNS + ", a.AppVerNo FROM App a", null);
	}

	/** An installed app by its bundle id (the app an H5 app asks to open). */
	public AppInfo findApp(String bundleId) {
		List<AppInfo> apps = queryInstalled("i.AppBundleId = ?", new String[] { bundleId });
		return apps.isEmpty() ? null : apps.get(0);
	}

	public AppInfo getAppById(String appId) {
		return first(query("SELECT " + COLUMNS + ", a.AppVerNo FROM App a WHERE a.AppId = ?", new String[] { appId }));
	}

	public AppInfo getAppByBundleId(String bundleId) {
		return first(query("SELECT " + COLUMNS + ", a.AppVerNo FROM App a WHERE a.AppBundleId = ?",
				new String[] { bundleId }));
	}

	public AppInfo findByBundleId(String bundleId) {
		return getAppByBundleId(bundleId);
	}

	public AppInfo getApp(String bundleId) {
		return getAppByBundleId(bundleId);
	}

	public String getAppType(String appId) {
		AppInfo app = getAppById(appId);
		return app == null || app.getAppType() == null ? "" : app.getAppType();
	}

	public boolean isAppInstalled(String bundleId) {
		Cursor cursor = db.rawQuery("SELECT AppId FROM InstalledApp WHERE AppBundleId = ?", new String[] { bundleId });
		try {
			return cursor.moveToFirst();
		} finally {
			cursor.close();
		}
	}

	public void deleteByBundleId(String bundleId) {
		db.delete("InstalledApp", "AppBundleId = ?", new String[] { bundleId });
	}

	public void deleteByAppId(String appId) {
		db.delete("InstalledApp", "AppId = ?", new String[] { appId });
	}

	public void deleteById(String appId) {
		deleteByAppId(appId);
	}

	private List<AppInfo> queryInstalled(String where, String[] args) {
		return query("SELECT " + COLUMNS + ", i.AppVerNo, i.InstallTime FROM InstalledApp i JOIN App a ON a.AppId = i.AppId"
				+ (where == null ? "" : " WHERE " + where) + " ORDER BY i.InstallTime", args);
	}

	private List<AppInfo> query(String sql, String[] args) {
		List<AppInfo> apps = new ArrayList<AppInfo>();
		Cursor cursor = db.rawQuery(sql, args);
		try {
			while (cursor.moveToNext()) {
				AppInfo app = new AppInfo();
				app.setAppId(cursor.getString(0));
				app.setAppBundleId(cursor.getString(1));
				app.setAppName(cursor.getString(2));
				app.setAppType(cursor.getString(3));
				app.setAppVerId(cursor.getString(4));
				app.setCategoryType(cursor.getString(5));
				app.setAppReqeustUrl(cursor.getString(6));
				app.setHasKey(cursor.getInt(7));
				app.setNeedNotification(cursor.getInt(8));
				app.setAppVerNo(cursor.getString(9));
				if (cursor.getColumnCount() > 10) {
					app.setInstallTime(cursor.getLong(10));
				}
				apps.add(app);
			}
		} finally {
			cursor.close();
		}
		return apps;
	}

	private static AppInfo first(List<AppInfo> apps) {
		return apps.isEmpty() ? null : apps.get(0);
	}
}
