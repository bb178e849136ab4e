package cn.com.galnevan.EnterpriseHall.service;

import android.os.Handler;

import cn.com.galnevan.EnterpriseHall.model.ApiResponse;

import org.json.JSONObject;

/**
 * The answer to a domain account and password: the access token, or the error with its type.
 */
public class LoginVerifyCallback extends HandlerCallback {

    public LoginVerifyCallback(Handler handler, int okWhat, int failWhat) {
        super(handler, okWhat, failWhat);
    }

    @Override
    protected Object onSuccess(ApiResponse response) throws Exception {
        return new JSONObject(response.getData()).getString("Token");
    }
}
