package cn.com.galnevan.ydpt.home.action;

import android.os.Bundle;
import android.text.TextUtils;

import org.apache.cordova.CordovaActivity;

import cn.com.galnevan.ydpt.home.network.response.AppResponse;

/**
 * Runs an inner (Cordova) app of the hall: its start page with the encrypted token and custom data.
 */
public class CordovaAppAction extends CordovaActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppResponse appInfo = getIntent().getParcelableExtra("AppInfo");
        if (appInfo == null || TextUtils.isEmpty(appInfo.getAppUrl())) {
            finish();
            return;
        }
        loadUrl(WebAction.getStartUrl(appInfo, getIntent().getStringExtra("EncryptParams"),
                getIntent().getStringExtra("CustomData")));
    }
}
