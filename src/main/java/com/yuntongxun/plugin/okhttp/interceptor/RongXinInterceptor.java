package com.yuntongxun.plugin.okhttp.interceptor;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Headers of the account PBS calls: JSON in and out.
 */
public class RongXinInterceptor implements Interceptor {

    private static RongXinInterceptor instance;

    public static synchronized RongXinInterceptor getInstance() {
        if (instance == null) {
            instance = new RongXinInterceptor();
        }
        return instance;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request().newBuilder()
                .addHeader("Accept", "application/json")
                .addHeader("Content-Type", "application/json;charset=utf-8")
                .build();
        return chain.proceed(request);
    }
}
