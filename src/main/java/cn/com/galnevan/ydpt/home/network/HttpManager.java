/*
 * Builds Retrofit services for the external and internal back ends on a shared OkHttp setup and
 * runs their Observables with a fixed threading policy. Each service getter creates a new
 * OkHttpClient from getOkHttpBuilder, whose application interceptors run in this order: cache
 * handling, JSON headers, logging of non-200 bodies, then basic request logging. All of these
 * clients share one lazily created Cache. External services convert with ProtoGsonConverterFactory
 * and internal ones with GsonConverterFactory, and the download variants append one more
 * interceptor that wraps the body in FileResponseBody with the caller's callback. toSubscribe does
 * the work on the io scheduler and delivers results on the Android main thread.
 */
package cn.com.galnevan.ydpt.home.network;

import cn.com.galnevan.ydpt.home.convert.ProtoGsonConverterFactory;

import com.jakewharton.retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import com.orhanobut.logger.Logger;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Cache;
import okhttp3.CacheControl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

import galnevan.ydpt.base.frame.network.FileResponseBody;
import galnevan.ydpt.base.frame.network.RetrofitCallback;
import galnevan.ydpt.base.frame.utils.BaseFileUtil;
import galnevan.ydpt.base.frame.utils.UiUtil;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * 对retrofit的服务器连接和配置做了一层封装
 */
public class HttpManager {
    /**
     * 外网地址
     */
    public static String EXTERNAL_HOST_URL = System.getProperty("ydpt.api.external.url", "https://api.example/ZEMMV2ApiExt/api/");

    /**
     * 内网地址
     */
    public static String INTERNAL_HOST_URL = System.getProperty("ydpt.api.internal.url", "http://127.0.0.1:30020/ZEMMV2Api/api/");

    /**
     * Names the cache directory under the app's external files dir.
     */
    public static final String HTTP_CACHE_NAME = "retrofit-http-cache";

    /**
     * Default timeouts in seconds, used when no positive time is passed: 30 s for read and write,
     * 10 s for connect.
     */
    private static final int DEFAULT_READ_TIMEOUT = 30;

    private static final int DEFAULT_WRITE_TIMEOUT = 30;

    private static final int DEFAULT_CONNECT_TIMEOUT = 10;

    /**
     * 50 * 1024 * 1024 = 52,428,800 bytes; OkHttp evicts older entries once the cache grows past
     * this.
     */
    private static final int HTTP_CACHE_SIZE = 50 * 1024 * 1024; // 50 MiB

    //失败后尝试请求的次数
    private int RETRY_COUNT = 0;

    /**
     * One Cache for every client built here; it is created on first use and never replaced.
     */
    private Cache httpCache;

    /**
     * Synchronized so that concurrent first calls cannot create two Cache objects over the same
     * directory. After the first call, the cacheFile argument is ignored.
     */
    private synchronized Cache getHttpCache(File cacheFile) {
        if (httpCache == null) {
            httpCache = new Cache(cacheFile, HTTP_CACHE_SIZE);
        }
        return httpCache;
    }

    /**
     * The holder class is initialized on the first call, so the instance is created lazily and
     * only once.
     */
    public static HttpManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * 实例化okhttpClientBuilder
     *
     * @return okHttpClient构造器
     */
    private OkHttpClient.Builder getOkHttpBuilder() {
        // -1 selects the default timeouts, because only values above zero override them.
        return getOkHttpBuilder(-1);
    }

    /**
     * 实例化okhttpClientBuilder
     *
     * @return okHttpClient构造器
     */
    private OkHttpClient.Builder getOkHttpBuilder(int time) {
        // A fresh builder per call, so every service built below gets its own client, all sharing
        // one Cache object over the same directory.
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        // maxStale = 60 * 60 * 24 * 28 = 2,419,200 seconds, which is four weeks.
        int day = 28;
        //缓存的过期时间，离线有效设为4周
        int maxStale = 60 * 60 * 24 * day;
        //缓存文件夹
        File cacheFile = new File(BaseFileUtil.getExternalFilesDir(HTTP_CACHE_NAME));
        //缓存大小为50M
        Cache cache = getHttpCache(cacheFile);
        // When the device reports no network, the request is rewritten with FORCE_CACHE, so OkHttp
        // answers from the cache, or returns a 504 if nothing usable is cached, instead of using
        // the network.
        Interceptor cacheInterceptor = new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                Request request = chain.request();
                if (!UiUtil.isNetworkConnected()) {
                    request = request.newBuilder()
                            .cacheControl(CacheControl.FORCE_CACHE)
                            .build();
                }

                Response response = chain.proceed(request);
                if (!UiUtil.isNetworkConnected()) {
                    int maxAge = 0;
                    response.newBuilder()
                            .header("Cache-Control", "public, max-age=" + maxAge)
                            .removeHeader("retrofit-http-cache")
                            .build();
                } else {
                    //有网络时
                    response.newBuilder()
                            .header("Cache-Control", "public, only-if-cached, max-stale=" + maxStale)
                            .removeHeader("retrofit-http-cache")
                            .build();
                }
                return response;

            }
        };
        // Interceptors added with addInterceptor run in the order they are added, so cache
        // rewriting happens before the header interceptor sees the request.
        builder.cache(cache).addInterceptor(cacheInterceptor);
        // addHeader appends rather than replaces, so a request that already carries Accept or
        // Content-Type ends up with two values; method and body are copied unchanged.
        builder.addInterceptor(new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                Request request = chain.request();
                request = request.newBuilder()
                        .addHeader("Accept", "application/json")
                        .addHeader("Content-Type", "application/json; charset=utf-8")
                        .method(request.method(), request.body())
                        .build();
                return chain.proceed(request);
            }
        });
        // Every status other than 200 is logged, including other 2xx codes such as 204.
        builder.addInterceptor(new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                Request request = chain.request();
                Response response = chain.proceed(request);
                if (response.code() != 200) {
                    // No size cap applies, so the whole error body is buffered in memory for the
                    // log line.
                    final Response finalResponse = response;
                    // 只读取副本，原响应体留给后续解析
                    String errorBodyString = finalResponse.peekBody(Long.MAX_VALUE).string();
                    Logger.e("errorBodyString=========>>>   " + errorBodyString);
                }

                return response;
            }
        });
        // 用以展示请求日志
        HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor(new HttpLoggingInterceptor.Logger() {
            @Override
            public void log(String message) {
                // Each line from HttpLoggingInterceptor goes to the app logger at debug level.
                Logger.d(message);
            }
        });
        // 只记录请求行和响应状态，不记录请求头和请求体
        interceptor.setLevel(HttpLoggingInterceptor.Level.BASIC);
        // Added after the header interceptor, so it sees the request as the earlier interceptors
        // rewrote it.
        builder.addInterceptor(interceptor);
        //设置timeout
        if (time > 0) {
            // A positive time applies to connect, read and write alike; for example, time 60 gives
            // 60 s for each.
            builder.connectTimeout(time, TimeUnit.SECONDS);
            builder.readTimeout(time, TimeUnit.SECONDS);
            builder.writeTimeout(time, TimeUnit.SECONDS);
        } else {
            // Zero and negative values both land here.
            builder.connectTimeout(DEFAULT_CONNECT_TIMEOUT, TimeUnit.SECONDS);
            builder.readTimeout(DEFAULT_READ_TIMEOUT, TimeUnit.SECONDS);
            builder.writeTimeout(DEFAULT_WRITE_TIMEOUT, TimeUnit.SECONDS);
        }
        //错误重连
        builder.retryOnConnectionFailure(true);
        // Returned unbuilt so that callers such as getOkHttpClient can add interceptors before
        // building.
        return builder;
    }

    /**
     * Builds a new client and Retrofit on every call, since services are not cached. The base URL
     * is read at call time, so reassigning the static field affects only later calls.
     */
    public HttpExternalService getHttpExternalService(int time) {
        return new Retrofit.Builder()
                .client(getOkHttpBuilder(time).build())
                .addConverterFactory(ProtoGsonConverterFactory.create())//数据转换器
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .baseUrl(EXTERNAL_HOST_URL)//设置服务器根路径
                .build()
                .create(HttpExternalService.class);
    }

    public HttpExternalService getHttpExternalService() {
        return getHttpExternalService(-1);
    }

    /**
     * Same as the external builder, but with plain Gson conversion and the internal base URL.
     */
    public HttpInternalService getHttpInternalService(int time) {
        return new Retrofit.Builder()
                .client(getOkHttpBuilder(time).build())
                .addConverterFactory(GsonConverterFactory.create())//数据转换器
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .baseUrl(INTERNAL_HOST_URL)//设置服务器根路径
                .build()
                .create(HttpInternalService.class);
    }

    public HttpInternalService getHttpInternalService() {
        return getHttpInternalService(-1);
    }

    /**
     * 用以下载文件时的Service，以上为正常应用，不要混用
     *
     * @param callback
     * @param <T>
     * @return HttpExternalService
     */
    public <T> HttpExternalService getExternalServiceWithDownload(final RetrofitCallback<T> callback) {
        // Download services always use the default timeouts, because getOkHttpClient calls the
        // no-argument builder.
        OkHttpClient okHttpClient = getOkHttpClient(callback);
        return new Retrofit.Builder()
                .baseUrl(EXTERNAL_HOST_URL)
                .addConverterFactory(ProtoGsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .client(okHttpClient)
                .build()
                .create(HttpExternalService.class);
    }

    /**
     * 用以下载文件时的Service，以上为正常应用，不要混用
     *
     * @param callback
     * @param <T>
     * @return HttpInternalService
     */
    public <T> HttpInternalService getInternalServiceWithDownload(final RetrofitCallback<T> callback) {
        OkHttpClient okHttpClient = getOkHttpClient(callback);
        return new Retrofit.Builder()
                .baseUrl(INTERNAL_HOST_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .client(okHttpClient)
                .build()
                .create(HttpInternalService.class);
    }

    /**
     * 获取okhttpClient
     *
     * @param callback httpCallBack
     * @param <T>      T
     * @return OkHttpClient
     */
    private <T> OkHttpClient getOkHttpClient(final RetrofitCallback<T> callback) {
        OkHttpClient.Builder builder = getOkHttpBuilder();
        // Appended after the logging interceptor, so this wrapper is the innermost application
        // interceptor, and its wrapped body is what the earlier interceptors receive on the way
        // back.
        builder.addInterceptor(new Interceptor() {
            @Override
            public okhttp3.Response intercept(Chain chain) throws IOException {
                okhttp3.Response originalResponse = chain.proceed(chain.request());
                return originalResponse.newBuilder().body(new FileResponseBody<>(originalResponse.body(), callback))
                        .build();
            }
        });
        return builder.build();
    }

    /**
     * retry(RETRY_COUNT) with RETRY_COUNT at 0 resubscribes zero times, so the first error goes
     * straight to the observer; unsubscribeOn keeps disposal work on the io scheduler.
     */
    public <T> void toSubscribe(Observable<T> observable, Observer<T> observer) {
        observable.subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .retry(RETRY_COUNT)
                .subscribe(observer == null ? new Observer<T>() {
                    // A null observer is replaced by this no-op one, so the results and errors of
                    // that call are dropped.
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(T t) {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {

                    }
                } : observer);
    }

    private static class SingletonHolder {
        private static final HttpManager INSTANCE = new HttpManager();
    }

}
