/*
 * Starts activities and launches installed apps. A launch through runApp is blocked if the
 * database reports listener ports for the bundle that are not started, or if no home React action
 * is set. Otherwise handleAppKeyLoginTask decides whether a security key login is required.
 * runAppTask reuses an unexpired cached SSO token or asks the server for a new one.
 * runAppWithToken then opens the app according to its type and records the click. The static
 * appTokens map and mCurrentBundleId are shared by all of these methods and are read by
 * getAppToken.
 */
package cn.com.galnevan.ydpt.home.help;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;

import cn.com.galnevan.utils.CLog;
import cn.com.galnevan.utils.CommonUtil;
import cn.com.galnevan.ydpt.home.MPApplication;
import cn.com.galnevan.ydpt.home.R;
import cn.com.galnevan.ydpt.home.action.CordovaAppAction;
import cn.com.galnevan.ydpt.home.action.WebAction;
import cn.com.galnevan.ydpt.home.common.app.AccessType;
import cn.com.galnevan.ydpt.home.common.app.AppType;
import cn.com.galnevan.ydpt.home.common.app.OperationType;
import cn.com.galnevan.ydpt.home.common.core.BooleanFlag;
import cn.com.galnevan.ydpt.home.dao.DBManager;
import cn.com.galnevan.ydpt.home.dialog.KeyLoginDialog;
import cn.com.galnevan.ydpt.home.network.ApiManager;
import cn.com.galnevan.ydpt.home.network.response.AppResponse;
import cn.com.galnevan.ydpt.home.network.response.TokenResponse;
import cn.com.galnevan.ydpt.home.secure.BraceletManager;
import cn.com.galnevan.ydpt.home.secure.KeyLoginManager;
import cn.com.galnevan.ydpt.home.secure.common.KeyType;

import com.smartteam.ble.bluetooth.LeController;
import com.yuntongxun.plugin.common.common.utils.TextUtil;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import galnevan.ydpt.base.frame.base.BaseView;
import galnevan.ydpt.base.frame.network.HttpObserver;
import galnevan.ydpt.base.frame.network.bean.TDataBean;
import galnevan.ydpt.base.frame.utils.AppManager;
import galnevan.ydpt.base.frame.utils.CustomDialogManager;
import galnevan.ydpt.base.frame.utils.PreferUtil;

public class ActivityHelper {
    /**
     * Set by runAppTask before any token lookup, so getAppToken reports the token of the app most
     * recently launched, even while its token request is still pending.
     */
    public static String mCurrentBundleId;

    /**
     * Overloads without a bundle pass a new empty Bundle, so CommonUtil always receives non-null
     * extras.
     */
    public static void startActivity(Activity mActivity, Class<? extends Activity> clazz) {
        startActivity(mActivity, clazz, new Bundle());
    }

    public static void startActivity(Activity mActivity, Class<? extends Activity> clazz, Bundle bundle) {
        CommonUtil.skip(mActivity, clazz, bundle);
    }

    public static void startActivityForResult(Activity mActivity, Class<? extends Activity> clazz, int reqCode) {
        startActivityForResult(mActivity, clazz, new Bundle(), reqCode);
    }

    public static void startActivityForResult(Activity mActivity, Class<? extends Activity> clazz, Bundle bundle, int reqCode) {
        CommonUtil.skipForResult(mActivity, clazz, bundle, reqCode);
    }

    public static void runApp(Activity mActivity, AppResponse appResponse) {
        runApp(mActivity, appResponse, null);
    }

    public static void runApp(Activity mActivity, AppResponse appResponse, String customData) {
        // A launch is refused, with a dialog listing the ports, when the database reports listener
        // ports for this bundle that are not started (status FALSE).
        String closePorts = DBManager.getInstance().queryListenerPortsByBundleIdAndStatus(appResponse.getAppBundleId(),
                BooleanFlag.FALSE.getValue());
        if (!TextUtils.isEmpty(closePorts)) {
            CustomDialogManager.getInstance().showMessageDialog(mActivity,
                    mActivity.getString(R.string.app_listen_port_is_no_start, closePorts), null);
            return;
        }
        // With no home React action on the application, the launch stops silently: no dialog is
        // shown and no token is requested.
        if (MPApplication.getApplication().getHomeReactAction() == null) return;

        handleAppKeyLoginTask(mActivity, appResponse, customData);
    }

    /**
     * Holds the SSO token response for each bundle id. An entry is added when the server returns
     * status TRUE. It is removed on any other status or on a request error. clearAppTokenData
     * empties the whole map.
     */
    private static Map<String, TokenResponse> appTokens = new HashMap<>();

    /**
     * Returns "" when no app has been launched yet or when the current bundle has no cached token.
     */
    public static String getAppToken() {
        return (!TextUtil.isEmpty(mCurrentBundleId) && appTokens.containsKey(mCurrentBundleId))
                ? appTokens.get(mCurrentBundleId).getToken() : "";
    }

    private static void runAppTask(Activity mActivity, AppResponse appResponse, String customData) {
        String bundleId = appResponse.getAppBundleId();
        mCurrentBundleId = bundleId;
        if (appTokens.containsKey(bundleId)) {
            TokenResponse tokenResponse = appTokens.get(bundleId);
            if (tokenResponse != null) {
                String token = tokenResponse.getToken();
                long expireTime = tokenResponse.getExpireTime();
                long currentTime = System.currentTimeMillis();
                CLog.d(ActivityHelper.class.getSimpleName(), "currentTime = " + currentTime + ", expireTime = " + expireTime);
                // Milliseconds are divided by 1000, so expireTime is compared as seconds. For
                // example, 1,700,000,000,500 ms becomes 1,700,000,000 s; with expireTime
                // 1,700,000,060 the difference is -60 and the cached token is reused. At an equal
                // value the difference is 0, and a new token is requested.
                if (!TextUtils.isEmpty(token) && currentTime / 1000 - expireTime < 0) {
                    runAppWithToken(mActivity, appResponse, customData, token);
                } else {
                    // token过期, 重新获取
                    requestAppToken(mActivity, appResponse, customData);
                }
            } else {
                // A key mapped to null is treated like a missing key and triggers a fresh request.
                requestAppToken(mActivity, appResponse, customData);
            }
        } else {
            // 获取token
            requestAppToken(mActivity, appResponse, customData);
        }
    }

    /**
     * The app type string picks the launch route. A type matching none of Native, Inner or Web
     * opens nothing, but still clears the preference keys and records the click.
     */
    private static void runAppWithToken(Activity mActivity, AppResponse appResponse,
                                        String customData, String token) {
        // Inner apps receive the stored OldToken preference as EncryptParams. Native and Web apps
        // receive the secure params from the database instead.
        String oldToken = PreferUtil.getString("OldToken", "");
        String encryptParams = DBManager.getInstance().querySecureParams();
        String appType = appResponse.getAppType();
        if (AppType.Native.getName().equals(appType)) {
            // LinkedHashMap keeps EncryptParams ahead of CustomData. CustomData is null when the
            // two-argument runApp was used.
            Map<String, String> pluginParams = new LinkedHashMap<>();
            pluginParams.put("EncryptParams", encryptParams);
            pluginParams.put("CustomData", customData);
            AppManager.getInstance().runApp(appResponse.getAppBundleId(), pluginParams, appResponse.getRequestParams());
        } else if (AppType.Inner.getName().equals(appType)) {
            Bundle bundle = new Bundle();
            bundle.putParcelable("AppInfo", appResponse);
            bundle.putString("EncryptParams", oldToken);
            bundle.putString("CustomData", customData);
            startActivity(mActivity, CordovaAppAction.class, bundle);
        } else if (AppType.Web.getName().equals(appType)) {
            Bundle bundle = new Bundle();
            bundle.putParcelable("AppInfo", appResponse);
            bundle.putString("EncryptParams", encryptParams);
            bundle.putString("CustomData", customData);
            startActivity(mActivity, WebAction.class, bundle);
        }
        // These three preference entries are reset after every launch attempt, whichever route was
        // taken.
        PreferUtil.putString("MainBundleId", "");
        PreferUtil.putString("SecondBundleId", "");
        PreferUtil.putString("CustomData", "");
        // 记录应用点击记录
        ApiManager.requestRecordInstalledAppClicked(appResponse.getAppBundleId(), OperationType.OPEN.ordinal(), null);
    }

    /**
     * 登录密钥
     *
     * @param mActivity
     * @param appResponse
     * @param customData
     */
    private static void handleAppKeyLoginTask(final Activity mActivity, final AppResponse appResponse, final String customData) {
        BraceletManager mBraceletManager = BraceletManager.getInstance();
        // Only activities that implement BaseView can continue, because KeyLoginManager needs the
        // BaseView. Any other activity returns without launching.
        if (!(mActivity instanceof BaseView)) return;
        final KeyLoginManager keyLoginManager = KeyLoginManager.newInstance(mActivity, (BaseView) mActivity);
        // 验证秘钥是否需要密钥登录
        boolean isKey = appResponse.getAccessType().equals(AccessType.KEY.getType());
        // Apps whose access type is not KEY go straight to token handling.
        if (!isKey) {
            runAppTask(mActivity, appResponse, customData);
        } else {
            boolean hasKey = PreferUtil.getBoolean("HasKey", false);
            // With no key recorded, this method shows the access key dialog and does not call
            // runAppTask. A TF key type starts secKeyIn on the manager. Otherwise the dialog is
            // told when a bracelet is already connected.
            if (!hasKey) {
                keyLoginManager.showAccessKeyDialog();
                String keyType = PreferUtil.getString("KeyType", "");
                if (KeyType.TF.getValue().equals(keyType)) {
                    keyLoginManager.secKeyIn();
                } else {
                    BraceletManager.BLStatus mBLStatus = mBraceletManager.mBLStatus;
                    // The bracelet counts as connected if BraceletManager reports CONFIG_SUCCESS
                    // or CONNECTED, or if LeController reports a connection. Any one of the three
                    // is enough.
                    boolean isBraceletConnected = mBLStatus == BraceletManager.BLStatus.CONFIG_SUCCESS
                            || mBLStatus == BraceletManager.BLStatus.CONNECTED
                            || LeController.INSTANCE.connectState;
                    if (isBraceletConnected) {
                        keyLoginManager.secLoginDialog.braceletConnected();
                    }
                }
            } else {
                boolean keyHasLogin = PreferUtil.getBoolean("KeyHasLogin", false);
                // Only an already logged-in key lets a KEY app launch from here. Every other
                // branch only opens a dialog.
                if (keyHasLogin) {
                    // 密钥已登录
                    runAppTask(mActivity, appResponse, customData);
                } else {
                    String lastKeySN = PreferUtil.getString("KeySN", "");
                    if (TextUtils.isEmpty(lastKeySN)) {
                        keyLoginManager.showAccessKeyDialog();
                        String keyType = PreferUtil.getString("KeyType", "");
                        if (KeyType.TF.getValue().equals(keyType)) {
                            // Unlike the no-key branch above, this TF case calls secKeyIn on the
                            // dialog rather than on the manager.
                            keyLoginManager.secLoginDialog.secKeyIn();
                        } else {
                            BraceletManager.BLStatus mBLStatus = mBraceletManager.mBLStatus;
                            boolean isBraceletConnected = mBLStatus == BraceletManager.BLStatus.CONFIG_SUCCESS
                                    || mBLStatus == BraceletManager.BLStatus.CONNECTED
                                    || LeController.INSTANCE.connectState;
                            if (isBraceletConnected) {
                                keyLoginManager.secLoginDialog.braceletConnected();
                            }
                        }
                    } else {
                        // When a key serial is stored, ensureType 1 shows the access dialog with
                        // the valid-key status. Any other value asks for the key PIN instead.
                        if (KeyLoginDialog.ensureType == 1) {
                            keyLoginManager.showAccessKeyDialog();
                            keyLoginManager.secLoginDialog.showValidSecKeyStatus();
                        } else {
                            keyLoginManager.showInputKeyPinDialog();
                        }
                    }
                }
            }
        }
    }

    /**
     * A failed request does not block the launch. On success the response's token is used whatever
     * its status, and only a TRUE status is cached. On error the cached entry is dropped and the
     * app opens with an empty token.
     */
    private static void requestAppToken(final Activity mActivity, final AppResponse appResponse, final String customData) {
        final String bundleId = appResponse.getAppBundleId();
        ApiManager.getAppSSOToken(bundleId, new HttpObserver<TDataBean<TokenResponse>>() {
            @Override
            public void onSucceed(TDataBean<TokenResponse> response) {
                TokenResponse tokenResponse = response.getData();
                if (tokenResponse.getStatus() == BooleanFlag.TRUE.getValue()) {
                    appTokens.put(bundleId, tokenResponse);
                } else {
                    if (appTokens.containsKey(bundleId)) appTokens.remove(bundleId);
                }
                String token = tokenResponse.getToken();
                runAppWithToken(mActivity, appResponse, customData, token);
            }

            @Override
            public void onError(Throwable throwable) {
                // The base observer's error handling runs first, and then the fallback launch
                // proceeds.
                super.onError(throwable);
                if (appTokens.containsKey(bundleId)) appTokens.remove(bundleId);
                runAppWithToken(mActivity, appResponse, customData, "");
            }
        });
    }

    /**
     * After clearing, the next runAppTask for each bundle requests a new token. mCurrentBundleId
     * is kept, so getAppToken returns "" until a token is cached again.
     */
    public static void clearAppTokenData() {
        if (appTokens != null) appTokens.clear();
    }

}
