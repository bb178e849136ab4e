/*
 * Builds Retrofit instances for three backends: a REST path under RXConfig.BASE_HTTP, the PBS
 * server at RXConfig.BASE_URL and the circle server at RXConfig.CIRCLE_IP. Each builder returns
 * null when its base setting is empty, so callers must check before creating service proxies.
 * Every call builds a fresh OkHttpClient with an auth interceptor first and the shared body-level
 * logger second, then adds Gson conversion and RxJava2 call adapters.
 */
package com.yuntongxun.plugin.okhttp.common;

import com.yuntongxun.plugin.common.RXConfig;
import com.yuntongxun.plugin.common.common.utils.LogUtil;
import com.yuntongxun.plugin.common.common.utils.TextUtil;
import com.yuntongxun.plugin.okhttp.interceptor.RestInterceptor;
import com.yuntongxun.plugin.okhttp.interceptor.RongXinInterceptor;
import com.yuntongxun.plugin.okhttp.network.SSLCertificateValidation;
import com.yuntongxun.plugin.okhttp.network.SelfSSLSocketFactory;

import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class BaseRequestService {

    private static final String TAG = LogUtil.getLogUtilsTag(BaseRequestService.class);

    /**
     * One logger is shared by all clients; at BODY level it writes the headers and full bodies of
     * every request and response through LogUtil.d.
     */
    private static HttpLoggingInterceptor httpLoggingInterceptor = new HttpLoggingInterceptor(new HttpLoggingInterceptor.Logger() {
        @Override
        public void log(String message) {
            LogUtil.d(TAG, "[getRequestPBSService][log] message " + message);
        }
    });

    static {
        httpLoggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
    }


    /**
     * The appId and time are set on the interceptor before the client is built. Retrofit rejects a
     * base URL that does not end in a slash, so BASE_HTTP plus path must end with one, for example
     * path "rest/" rather than "rest".
     */
    public static Retrofit getRestRequestRestService(String path, String appId, String time) {
        if (TextUtil.isEmpty(path)) {
            return null;
        }
        // 创建OKHttpClient
        RestInterceptor restInterceptor = RestInterceptor.getInstance();
        restInterceptor.setAppId(appId);
        restInterceptor.setTime(time);
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        // Added before the logger, so the logged request already carries whatever this interceptor
        // adds.
        builder.addInterceptor(restInterceptor);
        builder.addInterceptor(httpLoggingInterceptor);
        // Connect and read timeouts are both 60 seconds here; the other two builders set only the
        // connect timeout, leaving OkHttp's default read timeout.
        builder.connectTimeout(60, TimeUnit.SECONDS);
        builder.readTimeout(60, TimeUnit.SECONDS);
        OkHttpClient okHttpClient = builder.build();
        // 创建Retrofit
        Retrofit retrofit = new Retrofit.Builder()
                .client(okHttpClient)
                .baseUrl(RXConfig.BASE_HTTP + path)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build();
        return retrofit;
    }

    /**
     * Uses the RongXinInterceptor instance as the auth step.
     */
    public static Retrofit getRequestPBSService() {
        return getRequestPBSService(RongXinInterceptor.getInstance());
    }

    /**
     * 根据接口定义类生成请求代理对象
     *
     * @return
     */
    public static Retrofit getRequestPBSService(Interceptor interceptor) {
        if (TextUtil.isEmpty(RXConfig.BASE_URL)) {
            return null;
        }
        // 创建OKHttpClient
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.addInterceptor(interceptor);
        builder.addInterceptor(httpLoggingInterceptor);
        builder.sslSocketFactory(SelfSSLSocketFactory.getSSLSocketFactory(), new SSLCertificateValidation.NullX509TrustManager());
        builder.hostnameVerifier(new SSLCertificateValidation.NullHostnameVerifier());
        builder.connectTimeout(60, TimeUnit.SECONDS);
        OkHttpClient okHttpClient = builder.build();
        // 创建Retrofit
        Retrofit retrofit = new Retrofit.Builder()
                .client(okHttpClient)
                .baseUrl(RXConfig.BASE_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build();
        return retrofit;
    }


    public static Retrofit getRequestCircleService() {
        if (TextUtil.isEmpty(RXConfig.CIRCLE_IP)) return null;
        // 创建OKHttpClient
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.addInterceptor(RongXinInterceptor.getInstance());
        builder.addInterceptor(httpLoggingInterceptor);
        builder.sslSocketFactory(SelfSSLSocketFactory.getSSLSocketFactory(), new SSLCertificateValidation.NullX509TrustManager());
        builder.hostnameVerifier(new SSLCertificateValidation.NullHostnameVerifier());
        builder.connectTimeout(60, TimeUnit.SECONDS);
        OkHttpClient okHttpClient = builder.build();
        // 创建Retrofit
        Retrofit retrofit = new Retrofit.Builder()
                .client(okHttpClient)
                .baseUrl(RXConfig.CIRCLE_IP + "/")
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build();
        return retrofit;
    }
}
