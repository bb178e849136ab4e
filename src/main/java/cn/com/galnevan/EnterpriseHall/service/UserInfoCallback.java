package cn.com.galnevan.EnterpriseHall.service;

import cn.com.galnevan.EnterpriseHall.EHApplication;
import cn.com.galnevan.EnterpriseHall.db.UserDao;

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
        UserInfo user = toUserInfo(new JSONObject(response.getData()));
        // users read from the back end are known to the device from then on (Home reads the user's own)
        new UserDao(EHApplication.getInstance()).save(user);
        return user;
    }

    /** A user as the back end sends it. */
    public static UserInfo toUserInfo(JSONObject json) {
        UserInfo user = new UserInfo(json.optString("UserId"), json.optString("Name"));
        user.setAccount(json.optString("Account"));
        user.setImLoginId(json.optString("ImLoginId"));
        user.setOuName(json.optString("OuName"));
        user.setEmail(json.optString("Email"));
        user.setMobilephone(json.optString("PhoneNumber"));
        user.setOfficephone(json.optString("OfficePhone"));
        user.setAvatarId(json.optString("AvatarId"));
        user.setGender(json.optString("Gender"));
        return user;
    }
}
