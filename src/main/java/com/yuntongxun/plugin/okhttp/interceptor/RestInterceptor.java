package com.yuntongxun.plugin.okhttp.interceptor;

import com.yuntongxun.plugin.common.common.utils.Base64;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Signs IM REST calls: a JSON body and Authorization = Base64("appId:time").
 */
public class RestInterceptor implements Interceptor {

    private static volatile RestInterceptor instance;

    private String appId;
    private String time;

    public static RestInterceptor getInstance() {
        if (instance == null) {
            synchronized (RestInterceptor.class) {
                if (instance == null) instance = new RestInterceptor();
            }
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
        Request original = chain.request();
        Request request = original.newBuilder()
                .header("Accept", "application/json")
                .header("Content-Type", "application/json;charset=UTF-8")
                .header("Authorization", Base64.encode((appId + ":" + time).getBytes("UTF-8")))
                .build();
        return chain.proceed(request);
    }
}
