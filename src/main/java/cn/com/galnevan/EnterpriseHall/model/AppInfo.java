package cn.com.galnevan.EnterpriseHall.model;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * An enterprise app as the store lists it, or as it is installed on this device. Two apps are the
 * same app when their app ids match.
 */
public class AppInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	public enum AppType {
		Native("Native"), Web("Web"), Inner("Inner");

		private final String name;

		AppType(String name) {
			this.name = name;
		}

		public String getName() {
			return name;
		}
	}

	public enum OperationType {
		OPEN, INSTALL, UNINSTALL
	}

	public enum ResourceType {
		APPICON, APPPACKAGE;

		public String getName() {
			return name();
		}
	}

	private String appId;
	private String appBundleId;
	private String appName;
	private String appType;
	private String appVerNo;
	private String appVerId;
	private String categoryType;
	private String appReqeustUrl;
	private int hasKey;
	private int needNotification;
	private long installTime;

	public AppInfo() {
	}

	public AppInfo(String appId, String appBundleId, String appVerNo, long installTime) {
		this.appId = appId;
		this.appBundleId = appBundleId;
		this.appVerNo = appVerNo;
		this.installTime = installTime;
	}

	/**
	 * Reads one app of the store's app list.
	 */
	public static AppInfo parse(JSONObject object) {
		AppInfo app = new AppInfo();
		app.appId = object.optString("AppId");
		app.appBundleId = object.optString("AppBundleId");
		app.appName = object.optString("AppName");
		app.appType = object.optString("AppType");
		app.appVerNo = object.optString("AppVerNo");
		app.appVerId = object.optString("AppVerId");
		app.categoryType = object.optString("CategoryType", "其他");
		app.appReqeustUrl = object.optString("AppRequestUrl");
		app.hasKey = object.optInt("HasKey");
		app.needNotification = object.optInt("NeedNotification");
		return app;
	}

	public String getAppId() {
		return appId;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}

	public String getAppBundleId() {
		return appBundleId;
	}

	public void setAppBundleId(String appBundleId) {
		this.appBundleId = appBundleId;
	}

	public String getAppName() {
		return appName;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}

	public String getAppType() {
		return appType;
	}

	public void setAppType(String appType) {
		this.appType = appType;
	}

	public String getAppVerNo() {
		return appVerNo;
	}

	public void setAppVerNo(String appVerNo) {
		this.appVerNo = appVerNo;
	}

	public String getAppVerId() {
		return appVerId;
	}

	public void setAppVerId(String appVerId) {
		this.appVerId = appVerId;
	}

	public String getCategoryType() {
		return categoryType;
	}

	public void setCategoryType(String categoryType) {
		this.categoryType = categoryType;
	}

	public String getAppReqeustUrl() {
		return appReqeustUrl;
	}

	public void setAppReqeustUrl(String appReqeustUrl) {
		this.appReqeustUrl = appReqeustUrl;
	}

	public int getHasKey() {
		return hasKey;
	}

	public void setHasKey(int hasKey) {
		this.hasKey = hasKey;
	}

	public int getNeedNotification() {
		return needNotification;
	}

	public void setNeedNotification(int needNotification) {
		this.needNotification = needNotification;
	}

	public long getInstallTime() {
		return installTime;
	}

	public void setInstallTime(long installTime) {
		this.installTime = installTime;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof AppInfo)) {
			return false;
		}
		AppInfo other = (AppInfo) o;
		return appId != null && appId.equals(other.appId);
	}

	@Override
	public int hashCode() {
		return appId == null ? 0 : appId.hashCode();
	}
}
