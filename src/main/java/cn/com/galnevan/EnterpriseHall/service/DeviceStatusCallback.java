package cn.com.galnevan.EnterpriseHall.service;

import android.content.Context;
import android.os.Handler;

import cn.com.galnevan.EnterpriseHall.EHApplication;
import cn.com.galnevan.EnterpriseHall.model.ApiResponse;
import cn.com.galnevan.EnterpriseHall.util.PreferenceUtils;

import org.json.JSONObject;

/**
 * The registration state of this device: stores the user's name and account, the number of wrong
 * passwords allowed and the bound keys, and passes the state (an Integer) on.
 */
public class DeviceStatusCallback extends HandlerCallback {

    public DeviceStatusCallback(Handler handler, int okWhat, int failWhat) {
        super(handler, okWhat, failWhat);
    }

    @Override
    protected Object onSuccess(ApiResponse response) throws Exception {
        JSONObject data = new JSONObject(response.getData());
        Context context = EHApplication.getInstance();
        PreferenceUtils.put(context, "UserName", data.optString("UserName"));
        PreferenceUtils.put(context, "Account", data.optString("Account"));
        PreferenceUtils.put(context, "PswdErrorMaxNum", data.optInt("PswdErrorMaxNum"));
        PreferenceUtils.put(context, "KeyNOs", data.optString("KeyNOs"));
        return data.getInt("DeviceStatus");
    }
}
