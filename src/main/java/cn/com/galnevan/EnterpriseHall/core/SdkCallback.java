package cn.com.galnevan.EnterpriseHall.core;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import net.meldatec.sdk.callback.ISecConnMessage;

/**
 * Hears the gateway SDK's connection messages and tells Home: an expired session becomes
 * "cn.com.galnevan.sec.connection.login_unavailable", a login from another device
 * "cn.com.galnevan.sec.connection.multiLogin" (with isCertLogin: the key login's SDK, and errorMsg).
 */
public class SdkCallback implements ISecConnMessage {

    public static final String ACTION_LOGIN_UNAVAILABLE = "cn.com.galnevan.sec.connection.login_unavailable";
    public static final String ACTION_MULTI_LOGIN = "cn.com.galnevan.sec.connection.multiLogin";

    private final Context context;
    private final boolean isCertLogin;

    public SdkCallback(Context context, boolean isCertLogin) {
        this.context = context.getApplicationContext();
        this.isCertLogin = isCertLogin;
    }

    @Override
    public void displaySecConnInfo(String info) {
        if (TextUtils.isEmpty(info)) {
            return;
        }
        String action = null;
        if (info.contains("expired")) {
            action = ACTION_LOGIN_UNAVAILABLE;
        } else if (info.contains("elsewhere")) {
            action = ACTION_MULTI_LOGIN;
        }
        if (action != null) {
            Intent intent = new Intent(action);
            intent.setPackage(context.getPackageName());
            intent.putExtra("isCertLogin", isCertLogin);
            intent.putExtra("errorMsg", info);
            context.sendBroadcast(intent);
        }
    }
}
