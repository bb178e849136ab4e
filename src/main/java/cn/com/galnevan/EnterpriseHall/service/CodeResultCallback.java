package cn.com.galnevan.EnterpriseHall.service;

import android.os.Handler;

import cn.com.galnevan.EnterpriseHall.model.ApiResponse;

/**
 * An SMS code was sent.
 */
public class CodeResultCallback extends HandlerCallback {

    public CodeResultCallback(Handler handler, int okWhat, int failWhat) {
        super(handler, okWhat, failWhat);
    }

    @Override
    protected Object onSuccess(ApiResponse response) {
        return response.getMessage();
    }
}
