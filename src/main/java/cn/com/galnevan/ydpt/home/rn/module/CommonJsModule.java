package cn.com.galnevan.ydpt.home.rn.module;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;

import cn.com.galnevan.ydpt.home.MPApplication;

/**
 * Device facts shared by every JavaScript page.
 */
public class CommonJsModule extends ReactContextBaseJavaModule {

    public CommonJsModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return "CommonJsModule";
    }

    public String getDeviceId() {
        return MPApplication.getApplication().deviceId;
    }

    public String getDeviceType() {
        return MPApplication.getApplication().deviceType;
    }

    public boolean isTablet() {
        return MPApplication.getApplication().isTablet;
    }
}
