/*
 * Holds the SDK's shared state in a singleton and obtains the red packet token; the state is the
 * application context, base URL, a lazily built Volley request queue and app-supplied listeners.
 * initContext comes first: it stores the application context that the queue and presenters are
 * built from, and it initializes the preference, file and app-info helpers. initRPToken reads the
 * stored auth method and reuses a cached, unexpired token when the same account is signed in;
 * otherwise it dispatches to a sign refresh or a presenter-driven token request. A fetched token
 * is saved with its user id, success is reported, and a settings refresh follows whose result
 * arrives as onSettingSuccess.
 */
package com.ralnebex.redpacketsdk;

import android.content.Context;
import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.ralnebex.redpacketsdk.bean.TokenData;
import com.ralnebex.redpacketsdk.callback.RPTokenCallback;
import com.ralnebex.redpacketsdk.callback.SettingCallback;
import com.ralnebex.redpacketsdk.presenter.impl.RPAuthTokenPresenter;
import com.ralnebex.redpacketsdk.presenter.impl.RPTokenPresenter;
import com.ralnebex.redpacketsdk.presenter.impl.SettingPresenter;
import com.ralnebex.redpacketsdk.utils.AppInfoHelper;
import com.ralnebex.redpacketsdk.utils.FileUtil;
import com.ralnebex.redpacketsdk.utils.RPLogger;
import com.ralnebex.redpacketsdk.utils.RPPreferenceManager;
import com.ralnebex.redpacketsdk.utils.RequestUtil;

/**
 * 红包 SDK 接口管理类，用于初始化 SDK，获取红包 token
 */
public final class RedPacket {

    /**
     * Default tag that addToRequestQueue gives to requests added with a null or empty tag, so
     * cancelPendingRequests(REQUEST_TAG) cancels all of them at once.
     */
    public static final String REQUEST_TAG = "VolleyRequestTag";

    public static final String UNDO_REQUEST_TAG = "UndoRequestTag";

    /**
     * Lazily created by getInstance, which is synchronized so that concurrent first calls still
     * create only one instance.
     */
    private static RedPacket instance;

    /**
     * Application context from initContext; the request queue and every presenter created here are
     * built from it.
     */
    private Context context;
    private String baseUrl;

    /**
     * Optional app-wide callback; requestRPToken notifies it alongside the per-call callback, on
     * success and on error.
     */
    private RPCallback rpTokenCallback;
    /**
     * Required by refreshSignAndRPToken, which throws when it is unset.
     */
    private RPRefreshSignListener refreshSignListener;
    private RPOpenScanListener openScanListener;

    private RequestQueue requestQueue;
    private final String logTag = "RedPacket";

    public RedPacket() {
    }


    public static synchronized RedPacket getInstance() {
        if (instance == null) {
            instance = new RedPacket();
        }
        return instance;
    }

    public <T> void addToRequestQueue(Request<T> req, String tag) {
        // set the default tag if tag is empty
        req.setTag(TextUtils.isEmpty(tag) ? REQUEST_TAG : tag);
        getRequestQueue().add(req);
    }

    /**
     * Does nothing until getRequestQueue has created the queue.
     */
    public void cancelPendingRequests(Object tag) {
        if (requestQueue != null) {
            requestQueue.cancelAll(tag);
        }
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    public RPOpenScanListener getRPOpenScanListener() {
        return openScanListener;
    }

    /**
     * The queue is created on first use from the stored context, so initContext must run before
     * any request is queued, or this throws NullPointerException.
     */
    public RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            if (context == null) {
                throw new NullPointerException("application context is null");
            }

            requestQueue = Volley.newRequestQueue(context);

        }

        return requestQueue;
    }


    public void initBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
    }


    public synchronized void initContext(Context applicationContext) {
        // Keeps the application context rather than the one passed in, so this long-lived
        // singleton holds no Activity; the preference, file and app-info helpers are initialized
        // from it here.
        context = applicationContext.getApplicationContext();

        RPPreferenceManager.init(context);
        FileUtil.init(context);
        AppInfoHelper.getInstance().init(context);

    }

    public synchronized void initContext(Context applicationContext, String authMethod) {
        initContext(applicationContext);
        // Runs after the one-argument initContext, so the preference manager is initialized before
        // the auth method is stored; initRPToken reads that auth method.
        RPPreferenceManager.getInstance().setAuthMethod(authMethod);

    }


    /**
     * @param tokenData  RPToken参数数据类
     * @param rpCallback RPToken获取结果回调
     */
    public void initRPToken(TokenData tokenData, RPTokenCallback rpCallback) {
        TokenData openApiTokenData = null;

        //网络请求验证方式
        String authMethod = RPPreferenceManager.getInstance().getAuthMethod();
        RPLogger.log(logTag, "RPToken AuthMethod :" + authMethod);

        // The YTX path ignores the caller's tokenData for the request and uses the token data held
        // by RequestUtil. That data is tagged with the method name that requestRPToken checks when
        // it saves the user id.
        if (authMethod.equals("AUTH_METHOD_YTX")) {
            openApiTokenData = RequestUtil.getInstance().getTokenData();

            openApiTokenData.authMethod = "AUTH_METHOD_YTX";

        } else if (authMethod.equals("AUTH_METHOD_EASEMOB")) {
            // Missing org and app names are filled from AppInfoHelper; an empty imToken ends the
            // call with error code -999 before any cache check or request.
            if (TextUtils.isEmpty(tokenData.orgName)) {
                tokenData.orgName = AppInfoHelper.getInstance().getOrgName(context);
            }

            if (TextUtils.isEmpty(tokenData.appName)) {
                tokenData.appName = AppInfoHelper.getInstance().getAppName(context);
            }

            if (TextUtils.isEmpty(tokenData.imToken)) {
                rpCallback.onError("-999", "param imToken is empty");
                RPLogger.log(logTag, "param imToken is empty");
                return;
            }

            tokenData.authMethod = "AUTH_METHOD_EASEMOB";

        }

        if (tokenData != null) {
            RPLogger.log(logTag, "TokenData Params :" + tokenData.toString());
        }



        if (rpCallback == null) {
            throw new IllegalArgumentException("RPCallback is null!");
        }



        //本地token存在，尝试使用缓存
        boolean tokenExists = !TextUtils.isEmpty(RPPreferenceManager.getInstance().getRPToken());
        boolean isTokenValid = tokenExists;

        if (isTokenValid) {
            RPLogger.log(logTag, "RPToken Expired Time Left :" + (RPPreferenceManager.getInstance().getTokenExpiresTime() - System
                    .currentTimeMillis()));
        }

        if (isTokenValid) {
            // getTokenExpiresTime is compared as an absolute deadline in milliseconds: with a
            // deadline of T, a call at T+1 marks the cached token invalid and a new one is
            // requested.
            if (System.currentTimeMillis() > RPPreferenceManager.getInstance().getTokenExpiresTime()) {
                RPLogger.log(logTag, "RPToken Expired , Refresh RPToken");
                isTokenValid = false;
            }
        }


        if (isTokenValid) {
            boolean accountChanged = false;
            RPLogger.log(logTag, "Checking Account Status...");

            // The cached token is tied to the id saved when it was fetched: appUserId for EASEMOB
            // and SIGN, userName for YTX. A mismatch means another account is signed in; null
            // token data leaves accountChanged false.
            if (authMethod.equals("AUTH_METHOD_EASEMOB") || authMethod.equals("AUTH_METHOD_SIGN")) {

                if (tokenData != null) {

                    accountChanged = !tokenData.appUserId.equals(RPPreferenceManager.getInstance()
                            .getAppUserId());
                }
            } else if (authMethod.equals("AUTH_METHOD_YTX")) {

                if (openApiTokenData != null) {

                    accountChanged = !openApiTokenData.userName.equals(RPPreferenceManager.getInstance()
                            .getAppUserId());
                }
            }

            RPLogger.log(logTag, "Account Status :" + (accountChanged ? "Account is Changed"
                    : "Account is not Changed"));

            if (!accountChanged) {
                //token未失效并且用户是同一个用户

                //使用缓存的RPToken，setting过期时刷新setting数据
                RPLogger.log(logTag, "Use Local RPToken");
                // Settings count as stale once more than 7,200,000 ms (two hours) have passed
                // since the stored setting time. If stored at t, a call at t+7,200,001 refreshes
                // them and a call at t+7,200,000 does not.
                boolean isSettingExpired = (System.currentTimeMillis() - RPPreferenceManager.getInstance()
                        .getSettingExpiresTime()) > 7200000L;
                if (isSettingExpired) {
                    RPLogger.log(logTag, "Setting Expired ,Update Setting");
                    refreshSetting(rpCallback);
                }
                // The cached path ends here and reports success without any token request.
                rpCallback.onTokenSuccess();
                return;
            } else {
                //账号变化了，去缓存SP，清除之前的数据
                RPLogger.log(logTag, "Account is Changed , Request RPToken From Server");
                // After the cache is cleared, execution falls through to dispatchAuthMethod for a
                // fresh token.
                RPPreferenceManager.getInstance().clearCache();
            }
        } else if (!tokenExists) {
            RPLogger.log(logTag, "RPToken Not Exist , Request From Server");
        }

        // Reached when the token is missing, expired or saved for another account; an expired
        // token is replaced without clearing the cache first.
        dispatchAuthMethod(tokenData, rpCallback, openApiTokenData, authMethod);

    }


    /**
     * 刷新签名和token
     */
    public void refreshSignAndRPToken(final RPTokenCallback callback) {
        // setRefreshSignListener must be called first. The listener supplies new sign data
        // asynchronously, and that data is sent with autoRegister "1". Sign errors are
        // logged and passed to the callback's onError.
        if (refreshSignListener == null) {
            throw new IllegalArgumentException("RPRefreshSignListener is null!");
        }

        // onSuccess expects a TokenData from the listener and hands it to onTokenDataReceived,
        // which starts requestAuthToken.
        refreshSignListener.onRefreshSign(new RPValueCallback() {
            public void onTokenDataReceived(TokenData tokenData) {
                RPLogger.log(logTag, "Refresh Sign Success TokenData : " + tokenData.toString());
                tokenData.autoRegister = "1";
                requestAuthToken(tokenData, callback);
            }

            @Override
            public void onError(String errorCode, String message) {
                RPLogger.log(logTag, "Refresh Sign Error :" + message);
                callback.onError(errorCode, message);
            }

            @Override
            public void onSuccess(Object response) {
                onTokenDataReceived((TokenData) response);
            }
        });
    }


    /**
     * Used by the sign path. The new token is saved together with tokenData.appUserId, the id that
     * initRPToken's account check compares against, before success is reported and settings are
     * refreshed.
     */
    private void requestAuthToken(final TokenData tokenData, final RPTokenCallback rpTokenCallback) {
        RPAuthTokenPresenter rpAuthTokenPresenter = new RPAuthTokenPresenter(context, new RPValueCallback() {
            public void onTokenReceived(String authToken) {
                RPLogger.log(logTag, "Request RPToken Success");

                //save the authToken to the storage
                RPPreferenceManager.getInstance().setRPToken(authToken);
                RPPreferenceManager.getInstance().setAppUserId(tokenData.appUserId);
                rpTokenCallback.onTokenSuccess();

                refreshSetting(rpTokenCallback);

            }

            @Override
            public void onError(String errorCode, String message) {
                rpTokenCallback.onError(errorCode, message);
                RPLogger.log(logTag, "Request RPToken Error :" + message);
            }

            @Override
            public void onSuccess(Object response) {
                onTokenReceived((String) response);
            }
        });

        rpAuthTokenPresenter.initAuthToken(tokenData);
    }

    private void requestRPToken(final TokenData tokenData, final RPTokenCallback rpTokenCallback) {

        //创建RPToken请求并发起网络请求
        RPTokenPresenter rpTokenPresenter = new RPTokenPresenter(context, new RPValueCallback() {
            public void onTokenReceived(String value) {

                RPLogger.log(logTag, "Request RPToken Success");

                //save the RPToken to the storage
                RPPreferenceManager.getInstance().setRPToken(value);
                // The saved user id must match what initRPToken compares for the same method:
                // appUserId for EASEMOB, userName for YTX.
                if (tokenData.authMethod.equals("AUTH_METHOD_EASEMOB")) {
                    RPPreferenceManager.getInstance().setAppUserId(tokenData.appUserId);
                } else if (tokenData.authMethod.equals("AUTH_METHOD_YTX")) {
                    RPPreferenceManager.getInstance().setAppUserId(tokenData.userName);
                }

                rpTokenCallback.onTokenSuccess();

                // The app-wide callback set with setRPTokenCallback also receives the result,
                // after the per-call callback.
                if (RedPacket.this.rpTokenCallback != null) {
                    RedPacket.this.rpTokenCallback.onSuccess();
                }


                refreshSetting(rpTokenCallback);
            }

            @Override
            public void onError(String errorCode, String message) {

                RPLogger.log(logTag, "Request RPToken Error :" + message);
                rpTokenCallback.onError(errorCode, message);
                if (RedPacket.this.rpTokenCallback != null) {
                    RedPacket.this.rpTokenCallback.onError(errorCode, message);
                }
            }

            @Override
            public void onSuccess(Object response) {
                onTokenReceived((String) response);
            }
        });

        rpTokenPresenter.initRPToken(tokenData);
    }

    private void dispatchAuthMethod(TokenData tokenData, RPTokenCallback rpCallback, TokenData openApiTokenData, String authMethod) {
        // An auth method other than these three starts no request, so neither callback is called.
        if (authMethod.equals("AUTH_METHOD_SIGN")) {
            refreshSignAndRPToken(rpCallback);
        } else if (authMethod.equals("AUTH_METHOD_EASEMOB")) {
            requestRPToken(tokenData, rpCallback);
        } else if (authMethod.equals("AUTH_METHOD_YTX")) {
            requestRPToken(openApiTokenData, rpCallback);
        }
    }


    /**
     * 刷新setting数据，成功后回调onSettingSuccess
     */
    private void refreshSetting(final RPTokenCallback rpCallback) {

        // Only initSettingSuccess is forwarded, as onSettingSuccess on the token callback passed
        // in.
        SettingPresenter settingPresenter = new SettingPresenter(context, new SettingCallback() {
            @Override
            public void initSettingSuccess() {
                rpCallback.onSettingSuccess();
            }
        });
        settingPresenter.initSetting();
    }

    public void setDebugMode(boolean isDebug) {
        RPLogger.debugMode = isDebug;
    }

    public void setRPTokenCallback(RPCallback callback) {
        rpTokenCallback = callback;
    }

    public void setRPOpenScanListener(RPOpenScanListener openScanListener) {
        this.openScanListener = openScanListener;
    }

    public void setRefreshSignListener(RPRefreshSignListener signListener) {
        this.refreshSignListener = signListener;
    }
}
