/*
 * Configures a WebView passed in by the caller and ties its page-load progress to a given
 * ProgressBar. Although the class extends WebView, the constructor applies settings and clients to
 * the passed webView, and loadUrl forwards to it, so that view does all the loading.
 */
package cn.com.galnevan.EnterpriseHall.view;

import android.content.Context;
import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import cn.com.galnevan.EnterpriseHall.util.DensityUtils;

/**
 * 展示Html的进度条WebView
 *
 */
public class ProgressWebView extends WebView {

    private ProgressBar progressBar;
    private WebView webView;

    public ProgressWebView(Context context, WebView webView, ProgressBar progressBar) {
        super(context);
        this.webView = webView;
        this.progressBar = progressBar;
        webView.getSettings().setJavaScriptEnabled(true);

        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setBuiltInZoomControls(true);//允许缩放
        webView.getSettings().setUseWideViewPort(true);//扩大WebView的显示范围
        webView.getSettings().setTextZoom(100);//设置文本缩放比例（百分比）
        // The 16 dp size is converted to pixels for the current screen before it is set.
        webView.getSettings().setDefaultFixedFontSize(DensityUtils.dpToPx(context, 16.0F));
        webView.setInitialScale(2);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setWebViewClient(new ProgressWebClient());
        webView.setWebChromeClient(new ProgressChromeClient());
    }

    @Override
    public void loadUrl(String url) {
        webView.loadUrl(url);
    }

    private class ProgressWebClient extends WebViewClient {
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // 证书无效时中止加载
            handler.cancel();
        }
    }

    private class ProgressChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int progress) {
            super.onProgressChanged(view, progress);
            // The bar appears at 0 and hides at 100; values in between only move it, so a load
            // whose first report is above 0 leaves the visibility unchanged.
            if (progress == 0) {
                progressBar.setVisibility(VISIBLE);
            } else if (progress == 100) {
                progressBar.setVisibility(GONE);
            }
            progressBar.setProgress(progress);
            progressBar.postInvalidate();
        }
    }
}
