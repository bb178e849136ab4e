package com.ralnebex.redpacketsdk.utils;

import com.ralnebex.redpacketsdk.bean.TokenData;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Headers of the SDK's requests: the token, the app, the device and a request id.
 */
public class RequestUtil {
    private static RequestUtil instance;
    private String requestId = UUID.randomUUID().toString();

    public static synchronized RequestUtil getInstance() {
        if (instance == null) instance = new RequestUtil();
        return instance;
    }

    /** The IM account signing in the YTX way: the user the SDK was given. */
    public TokenData getTokenData() {
        TokenData tokenData = new TokenData();
        tokenData.userName = RPPreferenceManager.getInstance().getAppUserId();
        return tokenData;
    }

    public String getRequestId() {
        return requestId;
    }

    public Map<String, String> getRequestHeader() {
        requestId = UUID.randomUUID().toString();
        Map<String, String> headers = new HashMap<>();
        headers.put("x-auth-token", RPPreferenceManager.getInstance().getRPToken());
        headers.put("request-id", requestId);
        headers.put("device-type", "android");
        headers.put("version", "1");
        AppInfoHelper info = AppInfoHelper.getInstance();
        if (info.getPackageName() != null) headers.put("app-package", info.getPackageName());
        return headers;
    }
}
