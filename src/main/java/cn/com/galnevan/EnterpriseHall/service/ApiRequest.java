package cn.com.galnevan.EnterpriseHall.service;

import android.os.Handler;

import cn.com.galnevan.EnterpriseHall.model.ApiResponse;

/**
 * Fetches the Knox licence keys of this device; the ok message carries "knoxKey,enterpriseKey".
 */
public class ApiRequest extends HandlerCallback {

	public ApiRequest(Handler handler, int okWhat, int failWhat) {
		super(handler, okWhat, failWhat);
	}

	@Override
	protected Object onSuccess(ApiResponse response) {
		return response.getData();
	}
}
