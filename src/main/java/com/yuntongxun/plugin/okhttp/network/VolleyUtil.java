/*
 * Lazily creates and caches three process-wide Volley request queues: plain, default TLS, and one
 * using a custom SSLSocketFactory. Each getter builds its queue on the first call and returns the
 * same queue afterwards.
 */
package com.yuntongxun.plugin.okhttp.network;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.Volley;
import com.yuntongxun.plugin.common.RongXinApplicationContext;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

public class VolleyUtil {

    private static RequestQueue mRequestQueueWithHttp;
    private static RequestQueue mRequestQueueWithDefaultSsl;
    private static RequestQueue mRequestQueueWithSelfCertifiedSsl;

    public static RequestQueue getRequestQueueWithHttp(Context context) {
        if (mRequestQueueWithHttp == null) {
            // Volley.newRequestQueue builds its own cache and network and starts the queue, so no
            // start() call is needed here.
            mRequestQueueWithHttp = Volley.newRequestQueue(context);
        }
        return mRequestQueueWithHttp;
    }

    public static RequestQueue getRequestQueueWithDefaultSsl(Context context) {
        if (mRequestQueueWithDefaultSsl == null) {
            BasicNetwork network = new BasicNetwork(new HurlStack());
            // Allocates 1024 * 1024 = 1,048,576 bytes of response cache in the application cache
            // directory; the cache uses the application context, not the argument.
            DiskBasedCache cache = new DiskBasedCache(RongXinApplicationContext.getContext().getCacheDir(), 1024 * 1024);
            mRequestQueueWithDefaultSsl = new RequestQueue(cache, network);
            // start() launches the cache and network dispatchers; without it, added requests would
            // never run.
            mRequestQueueWithDefaultSsl.start();
            SSLCertificateValidation.trustAllCertificate();
        }
        return mRequestQueueWithDefaultSsl;
    }

    public static RequestQueue getRequestQueueWithSelfCertifiedSsl(Context context) {
        if (mRequestQueueWithSelfCertifiedSsl == null) {
            SSLSocketFactory sslSocketFactory = SelfSSLSocketFactory.getSSLSocketFactory(context);
            // The null first argument means no URL rewriter; every connection uses the socket
            // factory from SelfSSLSocketFactory.
            BasicNetwork network = new BasicNetwork(new HurlStack(null, sslSocketFactory));
            DiskBasedCache cache = new DiskBasedCache(RongXinApplicationContext.getContext().getCacheDir(), 1024 * 1024);
            mRequestQueueWithSelfCertifiedSsl = new RequestQueue(cache, network);
            mRequestQueueWithSelfCertifiedSsl.start();
            HttpsURLConnection.setDefaultHostnameVerifier(new SSLCertificateValidation.NullHostnameVerifier());
        }
        return mRequestQueueWithSelfCertifiedSsl;
    }

}
