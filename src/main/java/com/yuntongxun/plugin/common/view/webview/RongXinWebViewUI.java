/*
 * Hosts a web page in an activity: it reads the URL, titles and options from the launching Intent,
 * builds a YuntxHTML5WebView inside the layout's container with a thin progress bar, and then
 * either restores saved WebView state or loads the URL. Page script talks back through the object
 * registered as "callAndroid", whose callback keeps isPlaying current. onPause pauses page audio
 * and onRestart resumes it only when isPlaying is true. The back key walks WebView history and
 * reloads one second after each step unless isLeavingView is set; it quits when there is no
 * history or the load failed.
 */
package com.yuntongxun.plugin.common.view.webview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AbsoluteLayout;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.yuntongxun.ecsdk.platformtools.ECHandlerHelper;
import com.yuntongxun.plugin.common.AppMgr;
import com.yuntongxun.plugin.common.R;
import com.yuntongxun.plugin.common.RXConfig;
import com.yuntongxun.plugin.common.common.LinkManager;
import com.yuntongxun.plugin.common.common.ShareResultInfo;
import com.yuntongxun.plugin.common.common.utils.ECPreferenceSettings;
import com.yuntongxun.plugin.common.common.utils.LogUtil;
import com.yuntongxun.plugin.common.common.utils.TextUtil;

import java.lang.reflect.Field;

public class RongXinWebViewUI extends BaseWebViewUI {

    private int androidVersion = 22;
    /**
     * JS 回调媒体暂停状态
     */
    public interface JSMethodCallBack {
        void onIsPauseMedia(String isPaused);
    }

    /**
     * Only the exact strings "false" and "true" change isPlaying; any other value leaves the last
     * known state for onRestart to use.
     */
    JSMethodCallBack jsMethodCallBack = new JSMethodCallBack() {
        @Override
        public void onIsPauseMedia(String isPaused) {
            if (isPaused.equals("false")) {
                isPlaying = true;
            } else if (isPaused.equals("true")) {
                isPlaying = false;
            }
        }
    };

    private ProgressBar progressbar;
    private JavaScriptObject javaScriptObject; /* 传送给JS的对象 */
    /**
     * Written by onControlRightText; while true, back navigation skips the delayed reload and
     * action menu item 0 is shown.
     */
    private boolean isLeavingView = false;

    @Override
    public int getLayoutId() {
        return R.layout.rx_webview;
    }

    @Override
    public void OnConfigurationChanged() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtil.d("RongXin.RongXinWebViewUI", "RongXinWebViewUI onCreate...");
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
                WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);

        setOnBackItemClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                forceQuit();
            }
        });
        // fromAccount falls back to the current user id when the extra is absent or empty.
        aprvId = getIntent().getStringExtra("extra_id");
        mRawUrl = getRawUrl();
        mTitle = getIntent().getStringExtra("com.yuntongxun.rongxin_title");
        subTitle = getIntent().getStringExtra("com.yuntongxun.rongxin_sub_title");
        isSupportFavorite = getIntent().getBooleanExtra("extra_support_favorite", false);
        fromAccount = getIntent().getStringExtra("extra_from_account");
        if(TextUtils.isEmpty(fromAccount)) {
            fromAccount = AppMgr.getUserId();
        }
        // Without a URL the activity finishes before initView, so mWebView is never created in
        // this path.
        if (mRawUrl == null || mRawUrl.length() <= 0) {
            finish();
            return;
        }

        initView();

        // A saved bundle takes precedence over the raw URL, so after recreation the page and its
        // history come back from what onSaveInstanceState wrote.
        if (savedInstanceState != null) {
            mWebView.restoreState(savedInstanceState);
        } else {
            mWebView.loadUrl(mRawUrl);
        }


    }

    @Override
    public void onExtractUrlResult(boolean isEnd) {
    }

    @SuppressLint("SetJavaScriptEnabled")
    public void initView() {
        // All three options default to true when the Intent lacks them.
        boolean usePlugin = getIntent().getBooleanExtra("usePlugin", true);
        boolean zoom = getIntent().getBooleanExtra("zoom", true);
        boolean useJavaScript = getIntent().getBooleanExtra("useJs", true);


        mWebViewLayout = (FrameLayout) findViewById(R.id.container);
        mWebView = new YuntxHTML5WebView(this);
        mWebView.setIOpenFileChooser(new OnFileOpen());
        mWebView.getSettings().setJavaScriptEnabled(useJavaScript);

        mWebView.getSettings().setBlockNetworkImage(false);
        // Mixed content mode is only set on API levels above Lollipop, that is 22 and later.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
            mWebView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }

        mWebView.getSettings().setBuiltInZoomControls(zoom);

        // 启用 html5 localStorage
        mWebView.getSettings().setDomStorageEnabled(true);
        // 8 * 1024 * 1024 = 8,388,608 bytes.
        mWebView.getSettings().setAppCacheMaxSize(8 * 1024 * 1024); //设定缓存大小为8M
        String appCacheDir = getApplicationContext().getCacheDir().getAbsolutePath() ;
        mWebView.getSettings().setAppCachePath(appCacheDir);
        mWebView.getSettings().setAllowFileAccess(true);
        mWebView.getSettings().setAppCacheEnabled(true);
        // LOAD_CACHE_ELSE_NETWORK serves any cached copy, even a stale one, and goes to the
        // network only when nothing is cached.
        mWebView.getSettings().setCacheMode(mWebView.getSettings().LOAD_CACHE_ELSE_NETWORK);

        mWebView.getSettings().setLoadWithOverviewMode(true);
        mWebView.getSettings().setLoadsImagesAutomatically(true);
        // Must run after mWebView is created, because it registers the JS interface, WebViewClient
        // and download listener on it.
        initBase();
        // The bar is full width and 3 px high at (0,0); it is added after the WebView's layout, so
        // it is drawn on top of it in the FrameLayout.
        progressbar = new ProgressBar(this, null, android.R.attr.progressBarStyleHorizontal);
        progressbar.setLayoutParams(new AbsoluteLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                3, 0, 0));
        progressbar.setProgressDrawable(getResources().getDrawable(R.drawable.progress_bar_states));
        mWebView.setWebViewProgressBar(progressbar);
        mWebViewLayout.addView(mWebView.getLayout());

        mWebViewLayout.addView(progressbar);
        // Without a title extra, RXConfig.APP_NAME is shown.
        setActionBarTitle(TextUtils.isEmpty(mTitle) ? RXConfig.APP_NAME :mTitle);

        // The reflection walks WebView.mWebViewCore, then WebViewCore.mBrowserFrame, then the
        // static BrowserFrame.sConfigCallback. If any field is missing in the running WebView,
        // getDeclaredField throws and the catch only prints the trace, leaving everything
        // unchanged.
        WindowManager wm = (WindowManager) getApplicationContext()
                .getSystemService(WINDOW_SERVICE);

        // 将 ConfigCallback 中的 mWindowManager 替换为应用级 WindowManager
        try {
            // 获取到WebView的字节码 Class类型对象
            Class<?> webViewClass = WebView.class;
            // 获取到mWebViewCore这个变量
            Field mWebViewCoreField = webViewClass.getDeclaredField("mWebViewCore");

            // 获取到WebViewCore的字节码
            Class<?> mWebViewCoreClass = mWebViewCoreField.getType();
            Field mBrowserFrameField = mWebViewCoreClass.getDeclaredField("mBrowserFrame");

            // 获取到mBrowserFrame这个变量
            Class<?> mBrowserFrameClass = mBrowserFrameField.getType();
            Field sConfigCallbackField = mBrowserFrameClass
                    .getDeclaredField("sConfigCallback");
            sConfigCallbackField.setAccessible(true);
            // 由于sConfigCallbackField是静态变量,此处的get(Obj)传null即可
            Object sConfigCallbackObj = sConfigCallbackField
                    .get(null);

            if (sConfigCallbackObj != null) {
                LogUtil.d(LogUtil.getLogUtilsTag(this.getClass()),"tryBindService");
                // 获取到ConfigCallback这个变量
                Class<?> sConfigCallbackClazz = sConfigCallbackField.getType();
                Field mWindowManagerField = sConfigCallbackClazz
                        .getDeclaredField("mWindowManager");
                mWindowManagerField.setAccessible(true);
                mWindowManagerField.set(sConfigCallbackObj, wm);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Applies the stored text-size level from preferences, which defaults to 1 when none was
        // saved.
        SubsectionSeekBar.refreshWebViewUI(AppMgr.getSharePreference().getInt(ECPreferenceSettings.SETTINGS_WEBVIEW_SIZE.getId(), 1), mWebView.getSettings(), mWebView);

    }

    private void initBase() {
        javaScriptObject = new JavaScriptObject(this);
        javaScriptObject.setJSMethodCallBack(jsMethodCallBack);
        // Page script reaches javaScriptObject under the global name callAndroid; this is also the
        // only route by which jsMethodCallBack and therefore isPlaying get updated.
        mWebView.addJavascriptInterface(javaScriptObject, "callAndroid");
        mWebView.setWebViewClient(new RXWebViewClient());
        mWebView.setDownloadListener(new MyDownloadStart());

        View webNavigator = findViewById(R.id.web_navigator);
        webNavigator.setVisibility(View.GONE);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Writes into the same bundle that onCreate passes to restoreState.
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
        LogUtil.e("RongXin.RongXinWebViewUI","onKeyDown start");
        // Only the first event of a press is handled, so holding the back key does not step back
        // through history repeatedly.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
            // Leaving a fullscreen custom view does not consume the press; the same press still
            // goes on to the failure, history or quit handling below.
            if (mWebView != null && mWebView.inCustomView()) {
                mWebView.hideCustomView();
            }

            // After a failed load, back always quits, even if history exists.
            if (isLoadFail) {
                forceQuit();
                return true;
            }
            // Example: with history A→B, back shows A, and one second later A is reloaded unless
            // isLeavingView is true. The reload is posted to the UI thread through
            // ECHandlerHelper.
            if (mWebView.canGoBack()) {
                mWebView.goBack();
                if (!isLeavingView) {
                    try {
                        ECHandlerHelper.postDelayedRunnOnUI(new Runnable() {
                            @Override
                            public void run() {
                                mWebView.reload();
                            }
                        }, 1000);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else {
                forceQuit();
            }
            // Consuming the event keeps super.onKeyDown from also handling back.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }



    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void OnShareResult(String filePath, String orgUrl, String cdnUrl, String fileName, String extractId) {
        dismissDialog();
        // A non-empty subTitle replaces finalTitle before the share info is built from the other
        // final* fields.
        finalTitle = TextUtil.isEmpty(subTitle) ? finalTitle : subTitle;
        LinkManager.getInstance().shareOrFavoriteLink(this, new ShareResultInfo(type, finalTitle, finalDesc, finalUrl, finalCdnUrl, extractId));
    }

    @Override
    public void onChangeTitle(String title, boolean isProgress) {
        setActionBarTitle(title);
        // Menu item 0 is added only on the first title change; later calls just update the title.
        if(!hasActionMenu(0)) {
            setActionMenuItem(0, R.drawable.ic_more_horiz_black_24dp, "webview", new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem menuItem) {
                    initOverflowSubMenuAction();
                    return true;
                }
            });

        }
    }

    @Override
    public void onControlRightText(boolean receiveNotify) {
        isLeavingView = receiveNotify;
        // The item's visibility follows receiveNotify.
        setSingleActionMenuItemVisibility(0, isLeavingView);
    }

    private int historyPostion;
    private int listSize;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Starts false, so onRestart resumes nothing until the page has reported through callAndroid
     * that media is not paused.
     */
    boolean isPlaying;
    @Override
    protected void onPause() {
        super.onPause();
        if (mWebView != null) {
            // javascript: URLs run asynchronously. isPlaying changes only if page script later
            // calls back through callAndroid, so the state reported here may arrive after
            // pauseAudio() has already run.
            mWebView.loadUrl("javascript:isPaused()");
            mWebView.loadUrl("javascript:pauseAudio()");
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        if (mWebView != null && isPlaying) {
            // Playback resumes only when the last state reported by the page was playing.
            mWebView.loadUrl("javascript:playAudio()");
        }
    }
}
