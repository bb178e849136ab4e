package cn.com.galnevan.EnterpriseHall.model;

import org.json.JSONObject;

/**
 * The store's detail page of one app version.
 */
public class AppDetail {

	private String appName;
	private String appVerId;
	private String appVerNo;
	private String ouName;
	private String categoryType;
	private String publishTime;
	private String developer;
	private String appDescription;
	private String imageIds;
	private long size;

	public static AppDetail parse(JSONObject object, String appName) {
		AppDetail detail = new AppDetail();
		detail.appName = appName;
		detail.appVerId = object.optString("AppVerId", null);
		detail.appVerNo = object.optString("AppVerNo", null);
		detail.ouName = object.optString("OuName", null);
		detail.categoryType = object.optString("CategoryType", null);
		detail.publishTime = object.optString("PublishTime", null);
		detail.developer = object.optString("Developer", null);
		detail.appDescription = object.optString("AppDescription", null);
		detail.imageIds = object.optString("ImageIds", null);
		detail.size = object.optLong("Size");
		return detail;
	}

	public String getAppName() {
		return appName;
	}

	public String getAppVerId() {
		return appVerId;
	}

	public String getAppVerNo() {
		return appVerNo;
	}

	public String getOuName() {
		return ouName;
	}

	public String getCategoryType() {
		return categoryType;
	}

	public String getPublishTime() {
		return publishTime;
	}

	public String getDeveloper() {
		return developer;
	}

	public String getAppDescription() {
		return appDescription;
	}

	public String getImageIds() {
		return imageIds;
	}

	public long getSize() {
		return size;
	}
}
