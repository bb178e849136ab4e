/*
 * Holds the server path segments and base URLs for the network layer. Each URL is read once, at
 * class initialization, from a JVM system property and falls back to the built-in default when the
 * property is unset.
 */
package cn.com.galnevan.ydpt.home.network;

public class HttpConstants {
    public static final String STATISTIC = "Statistic";
    public static final String FIDO = "Fido";
    public static final String APP = "App";
    public static final String USER = "User";
    public static final String SYSTEM = "System";
    public static final String DEVICE = "Device";
    public static final String MDM = "MDM";
    public static final String VERIFY = "Verify";
    public static final String SECURE = "Secure";
    public static final String OU = "OU";

    /*下载APP的URL*/
    public final static String URL_DOWNLOAD_RESOURCE = System.getProperty("ydpt.api.download.url", "https://api.example/ZEMMV2ApiExt/api/App/DownloadAppResource?");

    /**
     * Unlike the api/-suffixed bases in HttpManager, these two host defaults end at the
     * application root.
     */
    public static final String INTERNAL_HOST_URL = System.getProperty("ydpt.api.internal.host", "http://127.0.0.1:30020/ZEMMV2Api/");
    public static final String EXTERNAL_HOST_URL = System.getProperty("ydpt.api.external.host", "https://api.example/ZEMMV2ApiExt/");

    //帮助中心URL
    public static final String HELP_URL = System.getProperty("ydpt.help.url", "https://help.example/ZEMMPortal/AppHelp");
}
