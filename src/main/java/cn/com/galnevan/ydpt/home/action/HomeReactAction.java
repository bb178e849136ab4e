package cn.com.galnevan.ydpt.home.action;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.facebook.react.ReactRootView;
import com.yuntongxun.plugin.common.SDKCoreHelper;

import java.util.ArrayList;
import java.util.List;

import cn.com.galnevan.utils.CLog;
import cn.com.galnevan.ydpt.home.MPApplication;
import cn.com.galnevan.ydpt.home.help.ActivityHelper;
import cn.com.galnevan.ydpt.home.im.IMProxyPlugin;
import cn.com.galnevan.ydpt.home.network.ApiManager;
import cn.com.galnevan.ydpt.home.network.response.AppResponse;
import cn.com.galnevan.ydpt.home.network.response.DeviceRegisterResponse;
import cn.com.galnevan.ydpt.home.network.response.LoginResponse;
import cn.com.galnevan.ydpt.home.rn.async.AsyncCallback;
import galnevan.ydpt.base.frame.base.BaseActivity;
import galnevan.ydpt.base.frame.network.HttpObserver;
import galnevan.ydpt.base.frame.network.bean.TDataBean;
import galnevan.ydpt.base.frame.utils.PreferUtil;
import galnevan.ydpt.rn.core.RNCacheViewManager;

/**
 * The platform home's launcher screen. It hosts the React Native root (the home page's
 * JavaScript) and keeps what the page and the plug-ins share: the logged-in user, the hall's app
 * list and the IM connection state.
 */
public class HomeReactAction extends BaseActivity {

    public static final String TAG = "HomeReactAction";

    /** The JavaScript component of the home page. */
    public static final String JS_COMPONENT_NAME = "YdptHome";

    public MPApplication mApplication;

    /** The logged-in user as the hall knows them; null while logged out. */
    public DeviceRegisterResponse deviceRegisterResponse;

    /** The hall's apps for the logged-in user. */
    public List<AppResponse> appList = new ArrayList<>();

    private String account;

    /** MD5 of the logged-in user's password, which the plug-ins' pages (approvals) check; null while logged out. */
    public String passMd5;

    /** The IM connection state (ECDevice.ECConnectState ordinal, -1 unknown). */
    private int connectStatus = -1;

    private FrameLayout mContainer;

    /** The IM plug-in's connection reports. */
    private final BroadcastReceiver mConnectReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (SDKCoreHelper.ACTION_KICK_OFF.equals(intent.getAction())) {
                // signed in on another device: this one signs out of IM
                SDKCoreHelper.logout();
                updateConnectStatus(-1);
                return;
            }
            updateConnectStatus(intent.getIntExtra(SDKCoreHelper.EXTRA_CONNECT_STATE, -1));
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mApplication = MPApplication.getApplication();
        mApplication.setHomeReactAction(this);
        // the IM plug-in is set up with the home it serves
        IMProxyPlugin.getInstance(mApplication).initSdk();
        mContainer = new FrameLayout(this);
        setContentView(mContainer);
        RNCacheViewManager.init(mApplication, JS_COMPONENT_NAME, getIntent().getExtras());
        ReactRootView rootView = RNCacheViewManager.getRootView();
        if (rootView.getParent() != null) ((ViewGroup) rootView.getParent()).removeView(rootView);
        mContainer.addView(rootView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
        IntentFilter filter = new IntentFilter(SDKCoreHelper.ACTION_SDK_CONNECT);
        filter.addAction(SDKCoreHelper.ACTION_KICK_OFF);
        registerReceiver(mConnectReceiver, filter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mApplication.getReactNativeHost().getReactInstanceManager().onHostResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        mApplication.getReactNativeHost().getReactInstanceManager().onHostPause(this);
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(mConnectReceiver);
        mApplication.getReactNativeHost().getReactInstanceManager().onHostDestroy(this);
        RNCacheViewManager.onDestroy();
        if (mApplication.getHomeReactAction() == this) mApplication.setHomeReactAction(null);
        super.onDestroy();
    }

    /**
     * Logs in to the hall with account and password, then loads the user's record and app list.
     * The callback hears the user id, or the server's message.
     */
    public void login(final String account, final String password, final AsyncCallback<String> callback) {
        showLoadingView();
        ApiManager.loginByPost(mApplication.deviceType, mApplication.deviceId, account, password, 0, "",
                new HttpObserver<TDataBean<LoginResponse>>(this) {
                    @Override
                    public void onSucceed(TDataBean<LoginResponse> bean) {
                        LoginResponse login = bean.getData();
                        PreferUtil.putString("ClientToken", login.getToken());
                        HomeReactAction.this.account = account;
                        passMd5 = cn.com.galnevan.utils.MD5.encode(password);
                        loadUser(account, callback);
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        CLog.e(TAG, "login failed: " + e.getMessage());
                        if (callback != null) callback.onFailure(e.getMessage());
                    }
                });
    }

    private void loadUser(String account, final AsyncCallback<String> callback) {
        ApiManager.getUserInfoByAccount(account, new HttpObserver<TDataBean<DeviceRegisterResponse>>(this) {
            @Override
            public void onSucceed(TDataBean<DeviceRegisterResponse> bean) {
                deviceRegisterResponse = bean.getData();
                // the hall user signs in to IM too ("1001" is the IM account "zsy1001")
                IMProxyPlugin.getInstance(mApplication).login(deviceRegisterResponse.getUserId(), deviceRegisterResponse.getUserName());
                loadAppList(callback);
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                if (callback != null) callback.onFailure(e.getMessage());
            }
        });
    }

    private void loadAppList(final AsyncCallback<String> callback) {
        ApiManager.getAppList(new HttpObserver<TDataBean<List<AppResponse>>>(this) {
            @Override
            public void onSucceed(TDataBean<List<AppResponse>> bean) {
                appList.clear();
                if (bean.getData() != null) appList.addAll(bean.getData());
                hideLoadingView();
                if (callback != null) callback.onSuccess(getUserId_2());
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                if (callback != null) callback.onFailure(e.getMessage());
            }
        });
    }

    /**
     * Forgets the user, signs out of IM and closes the secure sessions.
     */
    public void logout() {
        SDKCoreHelper.logout();
        deviceRegisterResponse = null;
        account = null;
        passMd5 = null;
        appList.clear();
        PreferUtil.putString("ClientToken", "");
        ActivityHelper.clearAppTokenData();
        mApplication.keyLogout();
        mApplication.pswdLogout();
        connectStatus = -1;
    }

    /** The logged-in user's hall id; empty while logged out. */
    public String getUserId_2() {
        return deviceRegisterResponse == null || deviceRegisterResponse.getUserId() == null
                ? "" : deviceRegisterResponse.getUserId();
    }

    /** The logged-in account; empty while logged out. */
    public String getAccount() {
        return TextUtils.isEmpty(account) ? "" : account;
    }

    /** The IM plug-in reports its connection state here. */
    public void updateConnectStatus(int status) {
        CLog.d(TAG, "IM connect status " + status);
        connectStatus = status;
    }

    public int getConnectStatus() {
        return connectStatus;
    }

    /**
     * Tells the page that the conversation list changed; with refresh the page reloads it.
     */
    public void syncConversationList(boolean refresh, AsyncCallback<String> callback) {
        CLog.d(TAG, "syncConversationList refresh=" + refresh);
        if (callback != null) callback.onSuccess(String.valueOf(refresh));
    }
}
