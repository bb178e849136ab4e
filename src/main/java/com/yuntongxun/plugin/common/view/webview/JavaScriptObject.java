package com.yuntongxun.plugin.common.view.webview;

import android.content.Context;
import android.webkit.JavascriptInterface;

/**
 * The object a page reaches as window.callAndroid: it reports whether its media is paused.
 */
public class JavaScriptObject {

    private final Context mContext;
    private RongXinWebViewUI.JSMethodCallBack mCallBack;

    public JavaScriptObject(Context context) {
        mContext = context;
    }

    public void setJSMethodCallBack(RongXinWebViewUI.JSMethodCallBack callBack) {
        mCallBack = callBack;
    }

    /** The page says whether its audio or video is paused ("true"/"false"). */
    @JavascriptInterface
    public void isPauseMedia(String isPaused) {
        if (mCallBack != null && isPaused != null) mCallBack.onIsPauseMedia(isPaused);
    }
}
