/*
 * Keeps one process-wide ReactRootView, started once against the application's ReactNativeHost, so
 * it can be reattached rather than restarted. init must run before getRootView, which throws
 * otherwise; onDestroy detaches the view from its parent so another container can take it.
 */
package galnevan.ydpt.rn.core;

import android.app.Application;
import android.os.Bundle;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.facebook.react.ReactApplication;
import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactRootView;

/**
 * 模块化ReactNative管理器
 * 缓存一个已启动的ReactRootView以供复用
 */
public class RNCacheViewManager {

    private static ReactRootView mRootView;

    public static ReactRootView getRootView() {
        if (mRootView == null)
            throw new RuntimeException("缓存view管理器尚未初始化！");
        return mRootView;
    }

    public static ReactNativeHost getReactNativeHost(Application application) {
        // Throws ClassCastException when the application does not implement ReactApplication.
        return ((ReactApplication) application).getReactNativeHost();
    }

    public static void init(Application application, String jsComponentName, Bundle launchOptions) {
        // Later calls are ignored, so the first component name and launch options stay in effect.
        if (mRootView != null) return;
        // The application context lets the cached view outlive any single activity.
        mRootView = new ReactRootView(application.getApplicationContext());
        ReactInstanceManager reactInstanceManager = getReactNativeHost(application).getReactInstanceManager();
        mRootView.startReactApplication(reactInstanceManager, jsComponentName, launchOptions);
    }

    /**
     * 将缓存的根视图从其父容器中移除
     */
    public static void onDestroy() {
        try {
            final ViewParent parent = getRootView().getParent();
            if (parent != null) ((ViewGroup) parent).removeView(getRootView());
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }
}
