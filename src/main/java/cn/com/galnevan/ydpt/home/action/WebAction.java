package cn.com.galnevan.ydpt.home.action;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.com.galnevan.ydpt.home.network.response.AppResponse;
import galnevan.ydpt.base.frame.base.BaseActivity;

/**
 * Shows a web app of the hall in a WebView; the SSO parameters go on the address.
 */
public class WebAction extends BaseActivity {

    private WebView mWebView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mWebView = new WebView(this);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.setWebViewClient(new WebViewClient());
        setContentView(mWebView);
        AppResponse appInfo = getIntent().getParcelableExtra("AppInfo");
        if (appInfo == null || TextUtils.isEmpty(appInfo.getAppUrl())) {
            finish();
            return;
        }
        setTitle(appInfo.getAppName());
        mWebView.loadUrl(getStartUrl(appInfo, getIntent().getStringExtra("EncryptParams"),
                getIntent().getStringExtra("CustomData")));
    }

    /** The app's address with the encrypted SSO parameters and the custom data. */
    public static String getStartUrl(AppResponse appInfo, String encryptParams, String customData) {
        Uri.Builder builder = Uri.parse(appInfo.getAppUrl()).buildUpon();
        if (!TextUtils.isEmpty(encryptParams)) builder.appendQueryParameter("EncryptParams", encryptParams);
        if (!TextUtils.isEmpty(customData)) builder.appendQueryParameter("CustomData", customData);
        return builder.build().toString();
    }

    public WebView getWebView() {
        return mWebView;
    }

    @Override
    public void onBackPressed() {
        if (mWebView != null && mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            super.onBackPressed();
        }
    }
}
