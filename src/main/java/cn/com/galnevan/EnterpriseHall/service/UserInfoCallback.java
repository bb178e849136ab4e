package cn.com.galnevan.EnterpriseHall.service;

import android.os.Handler;

import cn.com.galnevan.EnterpriseHall.model.ApiResponse;
import cn.com.galnevan.EnterpriseHall.model.UserInfo;

import org.json.JSONObject;

/**
 * One user's information, passed on as a UserInfo (what 1 and -1 unless given).
 */
public class UserInfoCallback extends HandlerCallback {

    public UserInfoCallback(Handler handler) {
        this(handler, 1, -1);
    }

    public UserInfoCallback(Handler handler, int okWhat, int failWhat) {
        super(handler, okWhat, failWhat);
    }

    @Override
    protected Object onSuccess(ApiResponse response) throws Exception {
        return UserInfo.parse(new JSONObject(response.getData()));
    }
}
