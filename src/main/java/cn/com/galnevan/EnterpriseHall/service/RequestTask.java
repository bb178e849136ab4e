package cn.com.galnevan.EnterpriseHall.service;

import android.os.Handler;

import cn.com.galnevan.EnterpriseHall.model.ApiResponse;

/**
 * Unbinds this device from the user's account; the ok message carries the back end's message.
 */
public class RequestTask extends HandlerCallback {

	public RequestTask(Handler handler, int okWhat, int failWhat) {
		super(handler, okWhat, failWhat);
	}

	@Override
	protected Object onSuccess(ApiResponse response) {
		return response.getMessage();
	}
}
