package com.yuntongxun.plugin.okhttp.network;

import java.security.SecureRandom;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;

/**
 * A TLS socket factory that accepts the servers' self-signed certificates.
 */
public class SelfSSLSocketFactory {

    private static SSLSocketFactory sFactory;

    public static SSLSocketFactory getSSLSocketFactory(android.content.Context context) {
        return getSSLSocketFactory();
    }

    public static synchronized SSLSocketFactory getSSLSocketFactory() {
        if (sFactory == null) {
            try {
                SSLContext context = SSLContext.getInstance("TLS");
                context.init(null, new TrustManager[]{new SSLCertificateValidation.NullX509TrustManager()}, new SecureRandom());
                sFactory = context.getSocketFactory();
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
        return sFactory;
    }
}
