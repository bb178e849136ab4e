package cn.com.galnevan.EnterpriseHall.service;

import android.os.Handler;

import cn.com.galnevan.EnterpriseHall.EHApplication;
import cn.com.galnevan.EnterpriseHall.db.UserDao;
import cn.com.galnevan.EnterpriseHall.model.ApiResponse;
import cn.com.galnevan.EnterpriseHall.model.UserInfo;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.List;

/**
 * Several users' information: stored in the local user table and passed on as a List of UserInfo
 * (what 1), or what -1 on failure. A null handler only stores them.
 */
public class MemberCallback extends HandlerCallback {

    public MemberCallback(Handler handler) {
        super(handler, 1, -1);
    }

    @Override
    protected Object onSuccess(ApiResponse response) throws Exception {
        JSONArray array = new JSONArray(response.getData());
        List<UserInfo> users = new ArrayList<UserInfo>();
        for (int i = 0; i < array.length(); i++) {
            users.add(UserInfoCallback.toUserInfo(array.getJSONObject(i)));
        }
        if (EHApplication.getInstance() != null) {
            new UserDao(EHApplication.getInstance()).saveUsers(users);
        }
        return users;
    }
}
