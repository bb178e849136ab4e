/*
 * Full-screen web page for approval content. onCreate reads the start URL, title and an approval
 * id from the intent, builds a YuntxHTML5WebView with a thin progress bar inside the container
 * layout, and loads the URL after passing it through MiniAppHelper. ApproveWebViewClient tracks
 * each navigation: it rewrites http(s) links through MiniAppHelper, records whether the load
 * succeeded, and, after the first page that finishes, loads the approval detail page for the
 * stored id. WebView state is saved and restored across recreation, the back key quits the screen,
 * and onDestroy clears MiniAppHelper's app info.
 */
package com.yuntongxun.plugin.im.ui.approve;

import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsoluteLayout;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.yuntongxun.plugin.common.R;
import com.yuntongxun.plugin.common.RXConfig;
import com.yuntongxun.plugin.common.common.utils.LogUtil;
import com.yuntongxun.plugin.common.common.utils.TextUtil;
import com.yuntongxun.plugin.common.view.webview.BaseWebViewUI;
import com.yuntongxun.plugin.common.view.webview.YuntxHTML5WebView;
import com.yuntongxun.plugin.im.manager.MiniAppHelper;

import java.lang.reflect.Field;

public class ApproveWebUI extends BaseWebViewUI {
    private ProgressBar progressbar;

    @SuppressWarnings("deprecation")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtil.d("RongXin.RongXinWebViewUI", "RongXinWebViewUI onCreate...");
        //硬件加速
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
                WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        // Approval id; when non-empty it triggers one extra load of the approval detail page in
        // onPageFinished, which then blanks it.
        aprvId = getIntent().getStringExtra("extra_id");
        mRawUrl = getRawUrl();
        mTitle = getIntent().getStringExtra("com.yuntongxun.rongxin_title");
        // Without a start URL there is nothing to show, so the activity finishes before any view
        // is built.
        if (mRawUrl == null || mRawUrl.length() <= 0) {
            finish();
            return;
        }

        hideActionBar();
        initView();

        // On recreation the saved WebView history is restored (see onSaveInstanceState) instead of
        // reloading the start URL.
        if (savedInstanceState != null) {
            mWebView.restoreState(savedInstanceState);
        } else {
            mWebView.loadUrl(MiniAppHelper.getInstance().assembleUrl(mRawUrl));
        }
    }

    /**
     * 清除WebView的Cookie
     */
    public void clearWebViewCache() {

        // CookieSyncManager has to be created before getInstance can be used; the removal below
        // then clears every cookie in the shared CookieManager, not only this page's.
        CookieSyncManager.createInstance( this );
        CookieSyncManager.getInstance().startSync();

        //清理Cookie
        CookieManager.getInstance().removeAllCookie();
    }

    public void initView() {
        getIntent().getBooleanExtra("usePlugin", true);
        // Zoom and JavaScript are both on unless the intent passes false for "zoom" or "useJs".
        boolean useWebZoom = getIntent().getBooleanExtra("zoom", true);
        boolean useJs = getIntent().getBooleanExtra("useJs", true);
        mWebViewLayout = (FrameLayout) findViewById(R.id.container);
        mWebView = new YuntxHTML5WebView(this);
        mWebView.setIOpenFileChooser(new OnFileOpen());

        mWebView.getSettings().setJavaScriptEnabled(useJs);
        mWebView.getSettings().setBuiltInZoomControls(useWebZoom);
        // initBase must run after mWebView exists, since it installs the client and download
        // listener on it.
        initBase();
        progressbar = new ProgressBar(this, null, android.R.attr.progressBarStyleHorizontal);
        // A 3-pixel-high horizontal bar at the top-left, added after the WebView's layout so it
        // draws above the page.
        progressbar.setLayoutParams(new AbsoluteLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 3, 0, 0));
        progressbar.setProgressDrawable(this.getResources()
                .getDrawable(R.drawable.progress_bar_states));
        mWebView.setWebViewProgressBar(progressbar);
        mWebViewLayout.addView(mWebView.getLayout());
        mWebViewLayout.addView(progressbar);
        setActionBarTitle(TextUtils.isEmpty(mTitle) ? getString(R.string.app_name) : mTitle);
        WindowManager mWindowManager = (WindowManager) getApplicationContext()
                .getSystemService("window");

        // Uses reflection on WebView internals to hand the static config callback the
        // application-context WindowManager; if any named field is absent, getDeclaredField throws
        // and the catch leaves the WebView as it is.
        try {
            Field mFields = WebView.class.getDeclaredField("mWebViewCore");
            Field mCoreField = mFields.getType().getDeclaredField("mBrowserFrame");
            Field mFrameField = mCoreField.getType().getDeclaredField("sConfigCallback");
            mFrameField.setAccessible(true);

            Object configCallback = mFrameField.get(null);
            // No callback instance means nothing to patch; this return skips only the reflection
            // step, since all view setup above is already done.
            if (null == configCallback) {
                return;
            }

            LogUtil.d(LogUtil.getLogUtilsTag(getClass()), "tryBindService");
            Field mWmField = mFrameField.getType().getDeclaredField("mWindowManager");
            mWmField.setAccessible(true);
            mWmField.set(configCallback, mWindowManager);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initBase() {
        mWebView.setWebViewClient(new ApproveWebViewClient());
        mWebView.setDownloadListener(new MyDownloadStart());
        findViewById(R.id.web_navigator).setVisibility(View.GONE);
    }

    @Override
    public int getLayoutId() {
        return com.yuntongxun.plugin.im.R.layout.rx_webview;
    }

    @Override
    public void OnShareResult(String type, String result, String title, String desc, String fileUrl) {

    }

    @Override
    public void onExtractUrlResult(boolean success) {

    }

    /**
     * Empty here, as is onChangeTitle, so the right-text and title calls made by
     * ApproveWebViewClient have no visible effect in this class.
     */
    @Override
    public void onControlRightText(boolean isShow) {

    }

    @Override
    public void onChangeTitle(String title, boolean success) {

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void OnConfigurationChanged() {
    }

    public class ApproveWebViewClient extends WebViewClient {
        /**
         * Whether the current navigation counts as successful: reset to true on each page start or
         * http(s) override, set to false by a load error or a non-http scheme, and read in
         * onPageFinished.
         */
        private boolean isSuccess = true;

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            String tempTitle;
            // The intent title takes priority; the page's own title is used only when none was
            // passed, and nothing is updated if both are empty.
            if (TextUtils.isEmpty(mTitle))
                tempTitle = view.getTitle();
            else
                tempTitle = mTitle;

            if (!TextUtils.isEmpty(tempTitle))
                onChangeTitle(tempTitle, isSuccess);

            // Right text is enabled only after a successful load of a URL outside the comment page
            // path; for example, an error reported to onReceivedError leaves isSuccess false and
            // hides it.
            if (isSuccess && mRawUrl.indexOf("/pn/msgComment/vComPage/") == -1) {
                onControlRightText(true);
            } else {
                onControlRightText(false);
            }

            // On these two news hosts the injected script reads page globals (msg_title and the
            // rest, or contentModel) and passes them as JSON to the window.codeboy object.
            if (url.startsWith("http://mp.weixin.qq.com") || url.startsWith("https://mp.weixin.qq.com")) {
                loadUrlByWeb(view, "javascript:window.codeboy.callme(JSON.stringify({\"msg_title\":msg_title.toString(),\"msg_desc\":msg_desc.toString(),\"msg_link\":msg_link.toString(),\"msg_cdn_url\":msg_cdn_url.toString()}))");

            }else if (url.startsWith("http://view.inews.qq.com") || url.startsWith("https://view.inews.qq.com")) {
                loadUrlByWeb(view, "javascript:window.codeboy.shareTencentViews(JSON.stringify(contentModel))");
            }

            // The approval page loads only once: aprvId is blanked right after, so when the
            // approval page itself finishes this branch is skipped and no reload loop starts.
            if (!TextUtil.isEmpty(aprvId)) {
                loadUrlByWeb(view, "http://" + RXConfig.APPROVE_IP + "/Index/info_approval?id=" + aprvId);
                aprvId = "";
            }
        }

        /**
         * Posting to the view's message queue defers the load until after the current callback
         * returns, and the right text is hidden first.
         */
        void loadUrlByWeb(final WebView view, final String url) {
            view.post(new Runnable() {
                @Override
                public void run(){
                    onControlRightText(false);
                    view.loadUrl(url);
                }
            });
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            LogUtil.e("RongXin.RongXinWebViewUI", "baseWebViewUi uri == " + url);
            if (url.contains("market://details")) {
                isLoadFail = true;
            }

            // Returning false leaves non-http(s) schemes to the WebView's default handling, and
            // the navigation is counted as unsuccessful.
            if (!url.startsWith("http:") && !url.startsWith("https:")) {
                isSuccess = false;
                return false;
            }

            isSuccess = true;
            onControlRightText(false);
            mRawUrl = url;
            // URLs on the appstore path checked here load as given; all others go through
            // mateAddress and then assembleUrl, and returning true stops the WebView from loading
            // the unrewritten URL.
            if (!mRawUrl.contains("/appstore/20170518")) {
                mRawUrl = MiniAppHelper.getInstance().mateAddress(mRawUrl);
                mRawUrl = MiniAppHelper.getInstance().assembleUrl(mRawUrl);
            }
            view.loadUrl(mRawUrl);
            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // Tracks the URL actually being loaded and clears the per-page image and success
            // state, so each new page starts fresh.
            mRawUrl = url;
            cacheFirstLoadImageUrl = null;
            isSuccess = true;
        }

        @Override
        public void onLoadResource(WebView view, String url) {
            super.onLoadResource(view, url);
            // Keeps only the first resource URL containing .png or .jpg on each page; later images
            // are ignored until onPageStarted clears it.
            if (cacheFirstLoadImageUrl == null && !TextUtils.isEmpty(url)) {
                if (url.contains(".png") || url.contains(".jpg")) {
                    cacheFirstLoadImageUrl = url;
                    LogUtil.d("RongXin.RongXinWebViewUI",
                            "onLoadResource URL " + cacheFirstLoadImageUrl);
                }
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            onControlRightText(false);
            isSuccess = false;
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // Defers to the default WebViewClient handling of certificate errors, which cancels
            // the load.
            super.onReceivedSslError(view, handler, error);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Pairs with restoreState in onCreate so back/forward history survives recreation.
        mWebView.saveState(outState);
    }

    @Override
    public void onStop() {
        super.onStop();
        if (mWebView != null) {
            mWebView.stopLoading();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The first back press quits the screen outright, closing any fullscreen custom view
        // first, instead of stepping back through WebView history; key repeats fall through to the
        // default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            if (mWebView.inCustomView()) {
                mWebView.hideCustomView();
            }
            forceQuit();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the app info that MiniAppHelper holds, after super.onDestroy.
        MiniAppHelper.getInstance().cleanAppInfo();
    }
}
