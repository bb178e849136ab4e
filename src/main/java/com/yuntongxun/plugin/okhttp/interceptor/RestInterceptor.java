package com.yuntongxun.plugin.okhttp.interceptor;

import com.yuntongxun.plugin.common.common.utils.Base64;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Signs IM REST calls: Authorization is Base64("appId:time"), with the same time the sig in the
 * query was made from.
 */
public class RestInterceptor implements Interceptor {

    private static RestInterceptor instance;
    private String appId;
    private String time;

    public static synchronized RestInterceptor getInstance() {
        if (instance == null) {
            instance = new RestInterceptor();
        }
        return instance;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setTime(String time) {
        this.time = time;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request().newBuilder()
                .addHeader("Accept", "application/json")
                .addHeader("Content-Type", "application/json;charset=utf-8")
                .addHeader("Authorization", Base64.encode((appId + ":" + time).getBytes("UTF-8")))
                .build();
        return chain.proceed(request);
    }
}
