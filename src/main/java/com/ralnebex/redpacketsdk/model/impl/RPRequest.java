package com.ralnebex.redpacketsdk.model.impl;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;
import com.ralnebex.redpacketsdk.RPValueCallback;
import com.ralnebex.redpacketsdk.RedPacket;
import com.ralnebex.redpacketsdk.utils.RPLogger;
import com.ralnebex.redpacketsdk.utils.RequestUtil;

import org.json.JSONObject;

import java.util.Map;

/**
 * One call to the red-packet server through RedPacket's Volley queue. The server answers
 * {"code": "0000", "message": "...", "data": {...}}; any other code goes to onError with the server's
 * message, and a network failure goes to onError with code "-100".
 */
public final class RPRequest {
    public static final String SUCCESS = "0000";
    public static final String NETWORK_ERROR = "-100";
    static final Gson GSON = new Gson();

    public interface DataListener {
        void onData(JSONObject data);
    }

    private RPRequest() {
    }

    public static void get(String path, RPValueCallback<?> errors, DataListener listener) {
        send(Request.Method.GET, path, null, errors, listener);
    }

    public static void post(String path, JSONObject body, RPValueCallback<?> errors, DataListener listener) {
        send(Request.Method.POST, path, body == null ? new JSONObject() : body, errors, listener);
    }

    private static void send(int method, final String path, JSONObject body, final RPValueCallback<?> errors, final DataListener listener) {
        String url = RedPacket.getInstance().getBaseUrl() + "/" + path;
        RPLogger.log("RPRequest", url);
        JsonObjectRequest request = new JsonObjectRequest(method, url, body, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                String code = response.optString("code");
                if (SUCCESS.equals(code)) {
                    JSONObject data = response.optJSONObject("data");
                    listener.onData(data == null ? new JSONObject() : data);
                } else {
                    errors.onError(code, response.optString("message"));
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                errors.onError(NETWORK_ERROR, "网络异常，请稍后重试");
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return RequestUtil.getInstance().getRequestHeader();
            }
        };
        request.setRetryPolicy(new DefaultRetryPolicy(10000, 0, 1f));
        RedPacket.getInstance().addToRequestQueue(request, RedPacket.REQUEST_TAG);
    }

    /** The JSON object as the given bean. */
    public static <T> T bean(JSONObject json, Class<T> type) {
        return GSON.fromJson(json == null ? "{}" : json.toString(), type);
    }

    public static JSONObject json(Object bean) {
        try {
            return new JSONObject(GSON.toJson(bean));
        } catch (org.json.JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
