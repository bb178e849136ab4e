package cn.com.galnevan.EnterpriseHall.service;

import android.os.Handler;

import cn.com.galnevan.EnterpriseHall.model.ApiResponse;
import cn.com.galnevan.EnterpriseHall.model.AppInfo;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.List;

/**
 * Fetches the apps of the store this user may use; the ok message carries them as a List of
 * AppInfo.
 */
public class RefreshTask extends HandlerCallback {

	public RefreshTask(Handler handler, int okWhat, int failWhat) {
		super(handler, okWhat, failWhat);
	}

	@Override
	protected Object onSuccess(ApiResponse response) throws Exception {
		JSONArray array = new JSONArray(response.getData());
		List<AppInfo> apps = new ArrayList<AppInfo>();
		for (int i = 0; i < array.length(); i++) {
			apps.add(AppInfo.parse(array.getJSONObject(i)));
		}
		return apps;
	}
}
