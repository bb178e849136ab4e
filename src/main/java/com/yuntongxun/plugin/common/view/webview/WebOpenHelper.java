package com.yuntongxun.plugin.common.view.webview;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

/**
 * Opens a link in the plug-in's own browser screen.
 */
public class WebOpenHelper {

    public static void startOpenUrl(Context context, String url) {
        if (context == null || TextUtils.isEmpty(url)) {
            return;
        }
        // A bare "www." link gets a scheme so the web view can load it.
        if (!url.contains("://")) {
            url = "http://" + url;
        }
        Intent intent = new Intent(context, RongXinWebViewUI.class);
        intent.putExtra(BaseWebViewUI.EXTRA_RAW_URL, url);
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /** Opens url with title over the page (the register screen's user agreement). */
    public static void startOpenUrl(Context context, String url, String title) {
        if (context == null || TextUtils.isEmpty(url)) {
            return;
        }
        Intent intent = new Intent(context, RongXinWebViewUI.class);
        intent.putExtra(BaseWebViewUI.EXTRA_RAW_URL, url);
        intent.putExtra(BaseWebViewUI.EXTRA_TITLE, title);
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
