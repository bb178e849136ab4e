package com.yuntongxun.plugin.common;

import android.content.Context;
import android.content.Intent;

import com.yuntongxun.ecsdk.ECDevice;
import com.yuntongxun.ecsdk.ECError;
import com.yuntongxun.ecsdk.ECInitParams;
import com.yuntongxun.ecsdk.OnChatReceiveListener;
import com.yuntongxun.plugin.common.common.utils.LogUtil;
import com.yuntongxun.plugin.greendao3.helper.DaoHelper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Starts the IM SDK for the plug-in user and logs them in; the connection state is broadcast as
 * {@link #ACTION_SDK_CONNECT} with the state's ordinal in {@link #EXTRA_CONNECT_STATE}; a login of the
 * same account on another device is broadcast as {@link #ACTION_KICK_OFF}, which closes the IM screens.
 */
public class SDKCoreHelper implements ECDevice.InitListener, ECDevice.OnECDeviceConnectListener {

    private static final String TAG = LogUtil.getLogUtilsTag(SDKCoreHelper.class);

    public static final String ACTION_SDK_CONNECT = "com.yuntongxun.Intent_Action_SDK_CONNECT";
    public static final String EXTRA_CONNECT_STATE = "connect_state";
    public static final String EXTRA_ERROR_CODE = "error_code";
    public static final String ACTION_KICK_OFF = "com.yuntongxun.Intent_ACTION_KICK_OFF";
    /** The SDK's error code of a connection lost to a login on another device. */
    public static final int ERROR_KICKED_OFF = 175004;

    private static final SDKCoreHelper INSTANCE = new SDKCoreHelper();

    private Context mContext;
    private ECInitParams.LoginMode mMode = ECInitParams.LoginMode.AUTO;
    private OnChatReceiveListener mChatReceiveListener;
    private ECDevice.ECConnectState mConnectState = ECDevice.ECConnectState.CONNECT_FAILED;

    public static void setContext(Context context) {
        INSTANCE.mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        RongXinApplicationContext.setContext(context);
    }

    public static void setOnChatReceiveListener(OnChatReceiveListener listener) {
        INSTANCE.mChatReceiveListener = listener;
        ECDevice.setOnChatReceiveListener(listener);
    }

    /** Logs the stored plug-in user in again. */
    public static void init(Context context) {
        init(context, ECInitParams.LoginMode.AUTO);
    }

    public static void init(Context context, ECInitParams.LoginMode mode) {
        if (INSTANCE.mContext == null) setContext(context);
        INSTANCE.mMode = mode;
        INSTANCE.mConnectState = ECDevice.ECConnectState.CONNECTING;
        ECDevice.initial(INSTANCE.mContext, INSTANCE);
    }

    /**
     * Keeps the user and logs them in with the servers of the named configuration
     * (assets/config/NAME); a set relay address (setting ecsdk.url) is used instead when present.
     */
    public static void login(PluginUser user, String serverConfig) {
        AppMgr.setPluginUser(user);
        // the user's own database, as the plug-in's own logins open it
        DaoHelper.initDAO(INSTANCE.mContext);
        if (System.getProperty("ecsdk.url") == null) {
            String xml = readAsset(INSTANCE.mContext, "config/" + serverConfig);
            if (xml != null) ECDevice.initServer(INSTANCE.mContext, xml);
        }
        init(INSTANCE.mContext, ECInitParams.LoginMode.FORCE_LOGIN);
    }

    public static boolean isConnected() {
        return ECDevice.isInitialized() && ECDevice.getConnectState() == ECDevice.ECConnectState.CONNECT_SUCCESS;
    }

    public static ECDevice.ECConnectState getConnectState() {
        return INSTANCE.mConnectState;
    }

    /** Logs the user out and forgets them. */
    public static void logout() {
        AppMgr.setPluginUser(null);
        if (ECDevice.isInitialized()) {
            ECDevice.logout(ECDevice.NotifyMode.NOT_NOTIFY, null);
            ECDevice.unInitial();
        }
        INSTANCE.mConnectState = ECDevice.ECConnectState.CONNECT_FAILED;
    }

    @Override
    public void onInitialized() {
        PluginUser user = AppMgr.getPluginUser();
        if (user == null) {
            LogUtil.e(TAG, "no plug-in user to log in");
            onConnectState(ECDevice.ECConnectState.CONNECT_FAILED, new ECError(171002, "no user"));
            return;
        }
        ECDevice.setOnDeviceConnectListener(this);
        if (mChatReceiveListener != null) ECDevice.setOnChatReceiveListener(mChatReceiveListener);
        ECInitParams params = ECInitParams.createParams();
        params.setContext(mContext);
        params.setUserid(user.getUserId());
        params.setAppKey(user.getAppKey());
        params.setToken(user.getAppToken());
        params.setPwd(user.getPassword());
        params.setAuthType(user.getLoginAuthType());
        params.setMode(mMode);
        ECDevice.login(params);
    }

    @Override
    public void onError(Exception exception) {
        LogUtil.e(TAG, "SDK init failed: " + exception);
        onConnectState(ECDevice.ECConnectState.CONNECT_FAILED, new ECError(171002, String.valueOf(exception)));
    }

    @Override
    public void onConnect() {
    }

    @Override
    public void onDisconnect(ECError error) {
    }

    @Override
    public void onConnectState(ECDevice.ECConnectState state, ECError error) {
        LogUtil.d(TAG, "connect state " + state + " " + (error == null ? "" : error.errorCode));
        mConnectState = state;
        Intent intent = new Intent(ACTION_SDK_CONNECT);
        intent.putExtra(EXTRA_CONNECT_STATE, state.ordinal());
        intent.putExtra(EXTRA_ERROR_CODE, error == null ? 0 : error.errorCode);
        RongXinApplicationContext.sendBroadcast(intent);
        if (state == ECDevice.ECConnectState.CONNECT_FAILED && error != null && error.errorCode == ERROR_KICKED_OFF) {
            RongXinApplicationContext.sendBroadcast(new Intent(ACTION_KICK_OFF).putExtra(EXTRA_ERROR_CODE, error.errorCode));
        }
    }

    private static String readAsset(Context context, String name) {
        try (InputStream in = context.getAssets().open(name)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[2048];
            for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
            return out.toString("UTF-8");
        } catch (IOException e) {
            return null;
        }
    }
}
