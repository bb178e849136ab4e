package cn.com.galnevan.ydpt.home;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.text.TextUtils;

import cn.com.galnevan.utils.AndroidScreenUtil;
import cn.com.galnevan.ydpt.home.action.HomeReactAction;
import cn.com.galnevan.ydpt.home.network.ExecuteTaskManager;
import cn.com.galnevan.ydpt.home.rn.shell.CommonJsPackage;
import cn.com.galnevan.ydpt.home.rn.shell.CommonViewPackage;
import cn.com.galnevan.ydpt.home.rn.shell.HomePackage;
import cn.com.galnevan.ydpt.home.secure.listener.SecConnectionCallback;

import com.facebook.react.ReactApplication;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactPackage;

import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import galnevan.ydpt.base.frame.BaseApplication;
import galnevan.ydpt.base.frame.utils.PreferUtil;
import net.meldatec.sdk.SDK;

/**
 * The mobile platform home's Application: the device identity, the hall API's SM4 key, the two
 * security-gateway sessions (key certificate and password), the React host with the home's
 * packages, and the IM plug-in.
 */
public class MPApplication extends BaseApplication implements ReactApplication {

    private static MPApplication sApplication;

    /** The key of the hall API's SM4 encrypted bodies (16 characters). */
    public String sm4SecretKey = System.getProperty("ydpt.sm4.key", "ydpt-hall-sm4key");

    /** true inside the company network: the IM plug-in then uses the inner server list. */
    public boolean isInterNetwork = Boolean.parseBoolean(System.getProperty("ydpt.inter.network", "false"));

    public boolean isTablet;

    /** Security-gateway session of the key (certificate) login. */
    public SDK certSdk;

    /** Security-gateway session of the password login. */
    public SDK pswdSdk;

    public ExecutorService executorService = Executors.newCachedThreadPool();

    public ExecuteTaskManager executeTaskManager = ExecuteTaskManager.getInstance();

    private final HomePackage mHomePackage = new HomePackage();

    private HomeReactAction mHomeReactAction;

    private final ReactNativeHost mReactNativeHost = new ReactNativeHost(this) {
        @Override
        public boolean getUseDeveloperSupport() {
            return false;
        }

        @Override
        protected List<ReactPackage> getPackages() {
            return Arrays.<ReactPackage>asList(mHomePackage, new CommonJsPackage(), new CommonViewPackage());
        }
    };

    public static MPApplication getApplication() {
        return sApplication;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sApplication = this;
        deviceId = readDeviceId();
        deviceType = AndroidScreenUtil.getDeviceType(this);
        isTablet = AndroidScreenUtil.isPad(this);
        certSdk = new SDK(this, new SecConnectionCallback(this, true));
        pswdSdk = new SDK(this, new SecConnectionCallback(this, false));
    }

    /** The device's id, made once and kept. */
    private String readDeviceId() {
        String id = PreferUtil.getString("DeviceId", "");
        if (TextUtils.isEmpty(id)) {
            id = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
            if (TextUtils.isEmpty(id)) id = UUID.randomUUID().toString().replace("-", "");
            PreferUtil.putString("DeviceId", id);
        }
        return id;
    }

    @Override
    public ReactNativeHost getReactNativeHost() {
        return mReactNativeHost;
    }

    public HomePackage getHomePackage() {
        return mHomePackage;
    }

    public HomeReactAction getHomeReactAction() {
        return mHomeReactAction;
    }

    public void setHomeReactAction(HomeReactAction homeReactAction) {
        mHomeReactAction = homeReactAction;
    }

    /** Closes the key login's gateway session. */
    public void keyLogout() {
        if (certSdk != null) certSdk.secLogout();
        PreferUtil.putBoolean("KeyHasLogin", false);
    }

    /** Closes the password login's gateway session. */
    public void pswdLogout() {
        if (pswdSdk != null) pswdSdk.secLogout();
        PreferUtil.putBoolean("PswdHasLogin", false);
    }
}
