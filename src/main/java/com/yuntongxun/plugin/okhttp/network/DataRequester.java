/*
 * Fluent wrapper around Volley JSON requests. A factory picks one of three shared request queues,
 * setters store the URL, body and listener, and one of three request methods enqueues a
 * JsonObjectRequest, so the setters must run first. requestJson unwraps a response/head/body
 * envelope and reports success only for the success code, _requestJson hands back the raw JSON,
 * and __requestJson adds a Base64 app-key header and a cancel tag. Volley delivers the listener
 * callbacks on the main thread.
 */
package com.yuntongxun.plugin.okhttp.network;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.yuntongxun.plugin.common.AppMgr;
import com.yuntongxun.plugin.common.common.utils.Base64;
import com.yuntongxun.plugin.common.common.utils.DateUtil;
import com.yuntongxun.plugin.common.common.utils.LogUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class DataRequester {

    private static final String TAG = "DataRequester";

    private String url;
    private Map<String, String> headers;
    private Method method;
    private JSONObject jsonBody;
    private String strBody;
    private Map<String, String> mapBody;

    private OnRequestListener mOnRequestListener;

    private RequestQueue mRequestQueue;

    /**
     * Status code the response head must carry for requestJson to report success; anything else,
     * including a missing code, goes to OnFail.
     */
    private String SUCCESS_CODE = "000000";

    /**
     * Selects which VolleyUtil queue the constructor takes; each queue is created once and shared
     * by all DataRequester objects of that kind.
     */
    private enum Type {
        HTTP, HTTPS_DEFALT, HTTPS_SELF_CERTIFIED
    }

    public static enum Method {
        GET, POST
    }

    /**
     * Exactly one branch matches, so mRequestQueue is set for every Type value.
     */
    private DataRequester(Context context, Type type) {
        if (type == Type.HTTP) {
            mRequestQueue = VolleyUtil.getRequestQueueWithHttp(context);
        }
        if (type == Type.HTTPS_DEFALT) {
            mRequestQueue = VolleyUtil.getRequestQueueWithDefaultSsl(context);
        }
        if (type == Type.HTTPS_SELF_CERTIFIED) {
            mRequestQueue = VolleyUtil.getRequestQueueWithSelfCertifiedSsl(context);
        }
    }

    public static DataRequester withHttp(Context context) {
        return new DataRequester(context, Type.HTTP);
    }

    public static DataRequester withDefaultHttps(Context context) {
        return new DataRequester(context, Type.HTTPS_DEFALT);
    }

    public static DataRequester withSelfCertifiedHttps(Context context) {
        return new DataRequester(context, Type.HTTPS_SELF_CERTIFIED);
    }

    public DataRequester setUrl(String url) {
        this.url = url;
        return this;
    }

    public DataRequester setMethod(Method method) {
        this.method = method;
        return this;
    }

    public DataRequester setBody(JSONObject body) {
        this.jsonBody = body;
        return this;
    }

    public DataRequester setOnRequestLitener(OnRequestListener onRequestListener) {
        this.mOnRequestListener = onRequestListener;
        return this;
    }

    public void requestJson() {
        // Volley's JsonObjectRequest sends POST when jsonBody is non-null and GET when it is null.
        JsonObjectRequest request = new JsonObjectRequest(url, jsonBody, new JsonResponseListener() {
            @Override
            public void onResponse(JSONObject response) {
                // A JSONException from the envelope becomes OnFail with an empty code and message,
                // the same as a network error, so listeners cannot tell the two apart.
                try {
                    handleResponse(response);
                } catch (JSONException e) {
                    e.printStackTrace();
                    if (mOnRequestListener != null) {
                        mOnRequestListener.OnFail("", "");
                    }
                }
            }
        }, new ResponseErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (mOnRequestListener != null) {
                    mOnRequestListener.OnFail("", "");
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap();
                headers.put("Accept", "application/json");
                headers.put("Content-Type", "application/json; charset=UTF-8");
                String date = DateUtil.toGMTString(System.currentTimeMillis());
                headers.put("Date", date);
                headers.put("Authorization", AppMgr.getRequestAuth(date));
                return headers;
            }
        };

        if (jsonBody != null) {
            LogUtil.d(TAG, request.getBody().toString());
        }
        // Sets a 15 s timeout with Volley's default retry count and multiplier: one retry, whose
        // timeout grows to 15000 + 15000 × 1 = 30000 ms.
        request.setRetryPolicy(new DefaultRetryPolicy(15000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        mRequestQueue.add(request);
    }

    /**
     * 直接返回对应的body
     */
    public void _requestJson() {
        // Sends no custom headers; the raw response object goes to onSuccess without envelope or
        // status checks.
        JsonObjectRequest request = new JsonObjectRequest(url, jsonBody, new JsonResponseListener() {
            @Override
            public void onResponse(JSONObject response) {
                if (mOnRequestListener != null) {
                    mOnRequestListener.onSuccess(response);
                }
            }
        }, new ResponseErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (mOnRequestListener != null) {
                    mOnRequestListener.OnFail("", "");
                }
            }
        });

        if (jsonBody != null) {
            LogUtil.d(TAG, jsonBody.toString());
        }
        request.setRetryPolicy(new DefaultRetryPolicy(15000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        mRequestQueue.add(request);
    }

    /**
     * time is final because the header override below captures it; the tag lets the caller cancel
     * the request through RequestQueue.cancelAll(tag).
     */
    public void __requestJson(final String time, String tag) {
        JsonObjectRequest request = new JsonObjectRequest(url, jsonBody, new JsonResponseListener() {
            @Override
            public void onResponse(JSONObject response) {
                if (mOnRequestListener != null) {
                    mOnRequestListener.onSuccess(response);
                }
            }
        }, new ResponseErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (mOnRequestListener != null) {
                    mOnRequestListener.OnFail("", "");
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap();
                headers.put("Accept", "application/json");
                headers.put("Content-Type", "application/json; charset=UTF-8");
                // The app key and time are joined with no separator before encoding, so key "k"
                // and time "1" encode "k1".
                headers.put("Authorization", Base64.encode((AppMgr.getPluginUser().getAppKey() + "" + time).getBytes()));
                return headers;
            }
        };

        if (jsonBody != null) {
            LogUtil.d(TAG, request.getBody().toString());
        }
        request.setRetryPolicy(new DefaultRetryPolicy(15000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        request.setTag(tag);
        mRequestQueue.add(request);
    }

    /**
     * The payload must contain response or Response with a head object, and a listener must be set
     * before requestJson, since all three are dereferenced here.
     */
    private void handleResponse(JSONObject data) throws JSONException {
        JSONObject response = null;
        if (data.has("response")) {
            response = (JSONObject) data.get("response");
        } else if (data.has("Response")) {
            response = (JSONObject) data.get("Response");
        }
        JSONObject head = (JSONObject) response.get("head");
        String statusCode = getStatusCode(head);
        String statusMsg = getStatusMsg(head);
        if (SUCCESS_CODE.equals(statusCode)) {
            // A success without a body key passes null to onSuccess.
            JSONObject body = null;
            if (response.has("body")) {
                body = (JSONObject) response.get("body");
            }
            mOnRequestListener.onSuccess(body);
        } else {
            mOnRequestListener.OnFail(statusCode, statusMsg);
        }
    }

    // bsp statuscode
    private String getStatusCode(JSONObject head) throws JSONException {
        // Lower-case keys win over camel case; with neither present the empty code fails the
        // success check, so OnFail gets "" and the message.
        String statuscode = "";
        if (head.has("statuscode")) {
            statuscode = (String) head.get("statuscode");
        } else if (head.has("statusCode")) {
            statuscode = (String) head.get("statusCode");
        }
        return statuscode;
    }

    // bsp statusmsg
    private String getStatusMsg(JSONObject head) throws JSONException {
        // Uses the same key order as the status code; when both keys are missing the message is
        // empty.
        String statusmsg = "";
        if (head.has("statusmsg")) {
            statusmsg = (String) head.get("statusmsg");
        } else if (head.has("statusMsg")) {
            statusmsg = (String) head.get("statusMsg");
        }
        return statusmsg;
    }

    /**
     * Callback for all three request methods; on errors both arguments are empty strings, except
     * for status failures in requestJson.
     */
    public interface OnRequestListener {
        void onSuccess(JSONObject data);

        void OnFail(String errorCode, String errorDescribe);
    }

    /**
     * Adds no methods; it only names Volley's success listener for JSONObject.
     */
    public interface JsonResponseListener extends Response.Listener<JSONObject> {
    }

    public interface ResponseErrorListener extends Response.ErrorListener {
    }
}
