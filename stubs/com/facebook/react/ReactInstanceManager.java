/*
 * Stand-in for React Native's ReactInstanceManager (com.facebook.react). No JavaScript engine runs here:
 * creating the context makes a ReactApplicationContext and asks each package for its native modules,
 * which are kept so the host can find them.
 */
package com.facebook.react;

import android.content.Context;

import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ReactInstanceManager {
    private final Context mContext;
    private final List<ReactPackage> mPackages;
    private ReactApplicationContext mReactContext;
    private final List<NativeModule> mModules = new ArrayList<>();

    public ReactInstanceManager(Context context, List<ReactPackage> packages) {
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        mPackages = packages == null ? Collections.<ReactPackage>emptyList() : packages;
    }

    public synchronized void createReactContextInBackground() {
        if (mReactContext != null) return;
        mReactContext = new ReactApplicationContext(mContext);
        for (ReactPackage p : mPackages) {
            List<NativeModule> modules = p.createNativeModules(mReactContext);
            if (modules != null) mModules.addAll(modules);
            p.createViewManagers(mReactContext);
        }
        for (NativeModule m : mModules) m.initialize();
    }

    public boolean hasStartedCreatingInitialContext() {
        return mReactContext != null;
    }

    public ReactApplicationContext getCurrentReactContext() {
        return mReactContext;
    }

    public List<NativeModule> getNativeModules() {
        return Collections.unmodifiableList(mModules);
    }

    public void onHostResume(android.app.Activity activity) {
        if (mReactContext != null) mReactContext.setCurrentActivity(activity);
    }

    public void onHostPause(android.app.Activity activity) {
    }

    public void onHostDestroy(android.app.Activity activity) {
        if (mReactContext != null && mReactContext.getCurrentActivity() == activity) mReactContext.setCurrentActivity(null);
    }

    public void onBackPressed() {
    }
}
