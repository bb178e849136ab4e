/*
 * Fetches a signed token for the current account from the backend and hands it to a
 * caller-supplied callback. requestSign builds a JSON body and queues a Volley request whose
 * headers carry a date-based authorization. Volley then calls back into this same singleton
 * through onResponse or onErrorResponse. Both read the callback stored by the latest requestSign
 * call. onResponse copies the partner, user id, timestamp and sign fields of the reply into one
 * reused TokenData instance.
 */
package com.yuntongxun.plugin.im.common;

import android.content.Context;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.yuntongxun.plugin.common.AppMgr;
import com.yuntongxun.plugin.common.RXConfig;
import com.yuntongxun.plugin.common.common.utils.DateUtil;
import com.yuntongxun.plugin.okhttp.network.VolleyUtil;
import com.ralnebex.redpacketsdk.RPValueCallback;
import com.ralnebex.redpacketsdk.bean.TokenData;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AuthDataUtil implements Response.Listener<JSONObject> , Response.ErrorListener {

    public static final int REQUEST_CODE_SEND_MONEY = 15;
    private TokenData mTokenData;
    /**
     * Overwritten by every requestSign call, so a reply is delivered to whichever callback was
     * registered last.
     */
    private RPValueCallback<TokenData> mRPValueCallback;
    private static AuthDataUtil mRedPacketUtil;

    public static AuthDataUtil getInstance() {

        if (mRedPacketUtil == null) {
            synchronized (AuthDataUtil.class) {
                if (mRedPacketUtil == null) {
                    mRedPacketUtil = new AuthDataUtil();
                }
            }
        }

        return mRedPacketUtil;
    }

    /**
     * Returns right after queueing the request; the callback fires later from onResponse or
     * onErrorResponse. JsonObjectRequest with a non-null body sends it as a POST.
     */
    public void requestSign(Context context, String userId, RPValueCallback<TokenData> rpValueCallback) {

        mRPValueCallback = rpValueCallback;
        final String url = RXConfig.BASE_URL + "redPacket/getRedPacketSign";
        InputStream inputStream = null;
        try {
            // If opening this asset throws, the catch below runs before the request is queued, and
            // neither callback method is reached.
            inputStream = context.getAssets().open("rpserver.cer");
            final HashMap<String, Object> signParam = new HashMap<>();
            signParam.put("account", userId);
            final JSONObject body = RedPacketUtil.buildRequestJSONBody(signParam);
            RequestQueue requestQueue = VolleyUtil.getRequestQueueWithDefaultSsl(context);
            JsonObjectRequest request = new JsonObjectRequest(url, body, this, this) {

                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    HashMap<String, String> headers = new HashMap<>();
                    headers.put("Accept", "application/json");
                    headers.put("Content-Type", "application/json; charset=UTF-8");
                    // The date is formatted once per getHeaders call and passed to getRequestAuth,
                    // so the Date header and the authorization value are built from the same
                    // string.
                    String date = DateUtil.toGMTString(System.currentTimeMillis());
                    headers.put("Date", date);
                    headers.put("Authorization", AppMgr.getRequestAuth(date));
                    return headers;
                }
            };
            // Timeout of 15000 ms with one retry. A backoff multiplier of 1.0 keeps the retry's
            // timeout at 15000 ms as well.
            request.setRetryPolicy(new com.android.volley.DefaultRetryPolicy(15000, 1, 1.0f));

            requestQueue.add(request);

        } catch (IOException e) {
            e.printStackTrace();
        } finally {

            try {
                if (inputStream != null) {
                    inputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

        }

    }


    @Override

    public void onErrorResponse(VolleyError volleyError) {
        // Any network, timeout or HTTP error reaches the caller here, with the Volley message as
        // the first argument and the error's string form as the second.
        mRPValueCallback.onError(volleyError.getMessage(),volleyError.toString());
    }

    @Override
    public void onResponse(JSONObject jsonObject) {

        Log.e("help", "-jsonObject- length " + (jsonObject == null ? 0 : jsonObject.length()));
        String authPartner;
        String appUserId;
        String timestamp;
        String authSign;

        if (jsonObject != null && jsonObject.length() > 0) {
            try {
                // Expects the reply shaped as Response, then body, then the four string keys. If
                // any key is missing, getJSONObject or getString throws, and the catch below
                // reports the error instead.
                JSONObject response = jsonObject.getJSONObject("Response");
                JSONObject body = response.getJSONObject("body");
                authPartner = body.getString("partner");
                appUserId = body.getString("user_id");
                timestamp = body.getString("timestamp");
                authSign = body.getString("sign");

                // One TokenData is created lazily and then reused, so every later success
                // overwrites the fields of the object handed to earlier callbacks.
                if (mTokenData == null) {
                    mTokenData = new TokenData();
                }
                mTokenData.authPartner = authPartner;
                mTokenData.appUserId = appUserId;
                mTokenData.timestamp = timestamp;
                mTokenData.authSign = authSign;
                mRPValueCallback.onSuccess(mTokenData);

            } catch (JSONException e) {
                e.printStackTrace();
                mRPValueCallback.onError(e.getMessage(),e.getMessage());
            }

        } else {
            // A null reply and an empty JSON object both end here with an empty first argument.
            mRPValueCallback.onError("","sign data is  null");
        }

    }


}
