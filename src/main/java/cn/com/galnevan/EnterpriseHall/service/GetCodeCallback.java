package cn.com.galnevan.EnterpriseHall.service;

import android.os.Handler;

import cn.com.galnevan.EnterpriseHall.model.ApiResponse;

/**
 * The number may be bound: an SMS code can be asked for.
 */
public class GetCodeCallback extends HandlerCallback {

    public GetCodeCallback(Handler handler, int okWhat, int failWhat) {
        super(handler, okWhat, failWhat);
    }

    @Override
    protected Object onSuccess(ApiResponse response) {
        return response.getMessage();
    }
}
