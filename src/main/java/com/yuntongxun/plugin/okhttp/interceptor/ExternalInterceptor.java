/*
 * OkHttp interceptor that adds a JSON content type and a Base64 Authorization header, built from
 * sysid and time, to every request. One lazily created instance is shared, so the setters change
 * the header for every client using it from the next request on.
 */
package com.yuntongxun.plugin.okhttp.interceptor;

import com.yuntongxun.plugin.common.common.utils.Base64;
import com.yuntongxun.plugin.common.common.utils.LogUtil;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class ExternalInterceptor implements Interceptor  {

    private static final String TAG = ExternalInterceptor.class.getSimpleName();
    private static volatile ExternalInterceptor instance;
    private String sysid = null;
    private String time = null;

    private ExternalInterceptor() {
    }

    /**
     * 取得当前拦截器的实例
     */
    public static ExternalInterceptor getInstance() {
        // Double-checked locking; the volatile field makes the instance fully visible to threads
        // that skip the lock.
        if (instance == null) {
            synchronized (ExternalInterceptor.class) {
                if (instance == null) {
                    instance = new ExternalInterceptor();
                }
            }
        }
        return instance;
    }

    public void setSysid(String sysid) {
        this.sysid = sysid;
    }

    public void setTime(String time) {
        this.time = time;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request original = chain.request();
        LogUtil.e(TAG, "chain.request() " + original.toString());
        // The fields are read on each request; if a setter was never called its part is the text
        // null, so sysid "a" with no time encodes "a:null".
        String sysid_time = sysid + ":" + time;
        LogUtil.d(TAG, "auth base64 encode " + sysid_time);
        String encode = Base64.encode(sysid_time.getBytes());
        LogUtil.d(TAG, "auth base64 encode " + encode);
        Request request = original.newBuilder()
                .addHeader("Content-Type", "application/json;charset=UTF-8")
                .addHeader("Authorization", encode)
                .build();
        return chain.proceed(request);
    }
}
