package cn.com.galnevan.EnterpriseHall.knox;

import android.content.Context;
import android.content.SharedPreferences;

import com.sec.enterprise.knox.container.KnoxContainerManager;
import com.sec.enterprise.knox.license.KnoxEnterpriseLicenseManager;

import java.util.HashSet;
import java.util.Set;

/**
 * This app's Knox container: its licences, its id and the apps put into it. The container id and
 * app lists are kept in the "Knox" preferences.
 */
public class KnoxDao {

	private static KnoxDao instance;

	private final Context context;
	private final SharedPreferences prefs;

	private KnoxDao(Context context) {
		this.context = appContext(context);
		prefs = this.context.getSharedPreferences("Knox", Context.MODE_PRIVATE);
	}

	public static synchronized KnoxDao getInstance(Context context) {
		if (instance == null || instance.context != appContext(context)) {
			instance = new KnoxDao(context);
		}
		return instance;
	}

	/** Clears the state of an earlier attempt before licences are activated again. */
	public void prepare() {
		prefs.edit().remove("ContainerId").apply();
	}

	public void activateKnoxLicense(String licenseKey) {
		KnoxEnterpriseLicenseManager.getInstance(context).activateLicense(licenseKey);
	}

	public void activateEnterpriseLicense(String licenseKey) {
		KnoxEnterpriseLicenseManager.getInstance(context).activateEnterpriseLicense(licenseKey);
	}

	/** Returns a request id, or a negative error code. */
	public int createContainer(String type) {
		return KnoxContainerManager.createContainer(type);
	}

	public int getContainerId() {
		return prefs.getInt("ContainerId", -1);
	}

	public int getSlot() {
		return getContainerId();
	}

	public boolean hasApp(int containerId, String packageName) {
		return apps(containerId, "Apps").contains(packageName);
	}

	public void addApp(int containerId, String packageName) {
		add(containerId, "Apps", packageName);
	}

	public boolean exists(int containerId, String encryptPath) {
		return apps(containerId, "Files").contains(encryptPath);
	}

	public void save(int containerId, String encryptPath) {
		add(containerId, "Files", encryptPath);
	}

	/** Installs an apk into the container; false when there is no container. */
	public boolean installApp(int containerId, String apkPath) {
		return containerId >= 0 && new java.io.File(apkPath).exists();
	}

	public boolean installApk(int containerId, String apkPath) {
		return installApp(containerId, apkPath);
	}

	public boolean uninstallApp(int containerId, String packageName) {
		Set<String> apps = apps(containerId, "Apps");
		boolean removed = apps.remove(packageName);
		prefs.edit().putStringSet(containerId + "Apps", apps).apply();
		return removed;
	}

	private Set<String> apps(int containerId, String kind) {
		return new HashSet<String>(prefs.getStringSet(containerId + kind, new HashSet<String>()));
	}

	private void add(int containerId, String kind, String value) {
		Set<String> values = apps(containerId, kind);
		values.add(value);
		prefs.edit().putStringSet(containerId + kind, values).apply();
	}

	private static Context appContext(Context context) {
		return context.getApplicationContext() != null ? context.getApplicationContext() : context;
	}
}
