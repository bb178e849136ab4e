package com.yuntongxun.plugin.okhttp.interceptor;

import com.yuntongxun.plugin.common.AppMgr;
import com.yuntongxun.plugin.common.common.utils.DateUtil;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Marks the account server's calls as JSON and signs them with the logged-in user's
 * Authorization header when there is one.
 */
public class RongXinInterceptor implements Interceptor {

    private static volatile RongXinInterceptor instance;

    public static RongXinInterceptor getInstance() {
        if (instance == null) {
            synchronized (RongXinInterceptor.class) {
                if (instance == null) instance = new RongXinInterceptor();
            }
        }
        return instance;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request.Builder builder = chain.request().newBuilder()
                .header("Accept", "application/json")
                .header("Content-Type", "application/json;charset=UTF-8");
        if (AppMgr.getPluginUser() != null) {
            builder.header("Authorization", AppMgr.getRequestAuth(DateUtil.getDefaultFormat()));
        }
        return chain.proceed(builder.build());
    }
}
