package cn.com.galnevan.ydpt.home.rn.module;

import android.app.Activity;

import com.alibaba.fastjson.JSON;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;

import cn.com.galnevan.ydpt.home.MPApplication;
import cn.com.galnevan.ydpt.home.action.HomeReactAction;
import cn.com.galnevan.ydpt.home.help.ActivityHelper;
import cn.com.galnevan.ydpt.home.network.response.AppResponse;
import cn.com.galnevan.ydpt.home.secure.OpenAppManager;

/**
 * The home page's calls that open other screens and apps.
 */
public class OpenPageModule extends ReactContextBaseJavaModule {

    public OpenPageModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return "OpenPageModule";
    }

    /**
     * Opens an enterprise app of the hall's list, given as the list's JSON row.
     */
    public void openApp(String appJson, String customData) {
        Activity activity = getHomeActivity();
        if (activity == null) return;
        AppResponse appResponse = JSON.parseObject(appJson, AppResponse.class);
        ActivityHelper.runApp(activity, appResponse, customData);
    }

    /**
     * Opens an installed native app by its URL.
     */
    public void openNativeApp(String url, String pName, String pValue, String nPid) {
        OpenAppManager.getInstance().runNativeApp(url, pName, pValue, nPid);
    }

    private Activity getHomeActivity() {
        Activity activity = getCurrentActivity();
        if (activity != null) return activity;
        HomeReactAction action = MPApplication.getApplication().getHomeReactAction();
        return action;
    }
}
