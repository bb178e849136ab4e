package cn.com.galnevan.ydpt.home.rn.module;

import com.alibaba.fastjson.JSON;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;

import cn.com.galnevan.ydpt.home.MPApplication;
import cn.com.galnevan.ydpt.home.action.HomeReactAction;
import galnevan.ydpt.base.frame.utils.PreferUtil;

/**
 * The home page's calls that read and keep data on the native side.
 */
public class HandleDataModule extends ReactContextBaseJavaModule {

    public HandleDataModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return "HandleDataModule";
    }

    public void putString(String key, String value) {
        PreferUtil.putString(key, value);
    }

    public String getString(String key) {
        return PreferUtil.getString(key, "");
    }

    /**
     * The hall's app list as JSON, as the home shows it.
     */
    public String getAppList() {
        HomeReactAction action = MPApplication.getApplication().getHomeReactAction();
        return action == null ? "[]" : JSON.toJSONString(action.appList);
    }
}
