package cn.com.galnevan.EnterpriseHall.service;

import android.os.Handler;

import cn.com.galnevan.EnterpriseHall.model.ApiResponse;

/**
 * The SMS code was right.
 */
public class VerifyCodeCallback extends HandlerCallback {

    public VerifyCodeCallback(Handler handler, int okWhat, int failWhat) {
        super(handler, okWhat, failWhat);
    }

    @Override
    protected Object onSuccess(ApiResponse response) {
        return response.getMessage();
    }
}
