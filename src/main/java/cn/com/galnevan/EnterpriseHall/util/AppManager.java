package cn.com.galnevan.EnterpriseHall.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.net.Uri;
import android.text.TextUtils;

import cn.com.galnevan.EnterpriseHall.EHApplication;

import java.io.File;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Installs, opens and removes the native apps on this device, and tells the state of this app.
 */
public class AppManager {

	private static AppManager instance;

	private final Context context;

	private AppManager(Context context) {
		this.context = appContext(context);
	}

	public static synchronized AppManager getInstance(Context context) {
		if (instance == null || instance.context != appContext(context)) {
			instance = new AppManager(context);
		}
		return instance;
	}

	/**
	 * Starts the app's launcher with the params as extras, and requestParams (when given) as
	 * "RequestParams". Returns false when the app is not installed.
	 */
	public boolean openApp(String bundleId, Map<String, String> params, String requestParams) {
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(bundleId);
		if (intent == null) {
			return false;
		}
		if (params != null) {
			for (Map.Entry<String, String> entry : params.entrySet()) {
				intent.putExtra(entry.getKey(), entry.getValue());
			}
		}
		if (!TextUtils.isEmpty(requestParams)) {
			intent.putExtra("RequestParams", requestParams);
		}
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
		return true;
	}

	public boolean launchApp(String bundleId, Map<String, String> params, String requestParams) {
		return openApp(bundleId, params, requestParams);
	}

	public void installApk(String apkPath) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(new File(apkPath)), "application/vnd.android.package-archive");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	public void uninstall(String packageName) {
		Intent intent = new Intent(Intent.ACTION_DELETE, Uri.parse("package:" + packageName));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	/**
	 * Package names of the apps installed on this device.
	 */
	public List<String> getInstalledPackages() {
		List<String> packages = new ArrayList<String>();
		for (PackageInfo info : context.getPackageManager().getInstalledPackages(0)) {
			packages.add(info.packageName);
		}
		return packages;
	}

	public List<String> getInstalledApps() {
		return getInstalledPackages();
	}

	public List<String> getInstalledBundleIds() {
		return getInstalledPackages();
	}

	/**
	 * The installed version name, or "" when the package is not installed.
	 */
	public String getVersionName(String packageName) {
		try {
			String version = context.getPackageManager().getPackageInfo(packageName, 0).versionName;
			return version == null ? "" : version;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	public String getInstalledVersion(String packageName) {
		return getVersionName(packageName);
	}

	/**
	 * The package name inside an apk file, or null when it cannot be read.
	 */
	public String getPackageName(String apkPath) {
		PackageInfo info = context.getPackageManager().getPackageArchiveInfo(apkPath, 0);
		return info == null ? null : info.packageName;
	}

	/**
	 * An MD5 name for the file path, so the path itself is not stored.
	 */
	public String getEncryptPath(String path) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(path.getBytes("UTF-8"));
			StringBuilder builder = new StringBuilder();
			for (byte b : digest) {
				builder.append(String.format("%02x", b));
			}
			return builder.toString();
		} catch (Exception e) {
			return path;
		}
	}

	/**
	 * True while one of this app's processes is in the foreground.
	 */
	public boolean isForeground() {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
		if (processes == null) {
			return false;
		}
		for (ActivityManager.RunningAppProcessInfo process : processes) {
			if (process.processName.equals(context.getPackageName())) {
				return process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
			}
		}
		return false;
	}

	public boolean isActive() {
		return isForeground();
	}

	/**
	 * True while this app has screens open.
	 */
	public boolean isRunning() {
		return !EHApplication.getInstance().activities.isEmpty();
	}

	public boolean isServiceRunning(String className) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningServiceInfo> services = am.getRunningServices(Integer.MAX_VALUE);
		if (services != null) {
			for (ActivityManager.RunningServiceInfo service : services) {
				if (service.service.getClassName().equals(className)) {
					return true;
				}
			}
		}
		return false;
	}

	public boolean isSilentMode() {
		AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		return audio.getRingerMode() != AudioManager.RINGER_MODE_NORMAL;
	}

	private static Context appContext(Context context) {
		return context.getApplicationContext() != null ? context.getApplicationContext() : context;
	}
}
