/*
 * An abstract activity that shows a web page and gathers its share data: a title, a description of
 * at most 30 characters, a link and a thumbnail saved as a local PNG. RXWebViewClient tracks each
 * load, updates mRawUrl and the first image URL, and on finish asks certain pages for their share
 * data through the bridge object registered as window.codeboy (CodeBoyJsInterface). doParseHtml
 * instead fetches the page with Jsoup and reads an image and a description. Both paths end in
 * onShare, which fills the final* fields and reports to the subclass through OnShareResult.
 * File-upload requests from the page open a camera or content chooser, and onActivityResult
 * returns the picked URI to the waiting WebView callback.
 */
package com.yuntongxun.plugin.common.view.webview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.PreloadTarget;
import com.bumptech.glide.request.target.Target;
import com.yuntongxun.ecsdk.ECMessage;
import com.yuntongxun.ecsdk.platformtools.ECHandlerHelper;
import com.yuntongxun.plugin.common.AppMgr;
import com.yuntongxun.plugin.common.R;
import com.yuntongxun.plugin.common.RXConfig;
import com.yuntongxun.plugin.common.common.menu.ActionMenu;
import com.yuntongxun.plugin.common.common.menu.ActionMenu.OnActionMenuItemSelectedListener;
import com.yuntongxun.plugin.common.common.menu.ActionMenu.OnCreateActionMenuListener;
import com.yuntongxun.plugin.common.common.utils.BitmapUtil;
import com.yuntongxun.plugin.common.common.utils.ClipboardUtils;
import com.yuntongxun.plugin.common.common.utils.DemoUtils;
import com.yuntongxun.plugin.common.common.utils.ECPreferenceSettings;
import com.yuntongxun.plugin.common.common.utils.FileAccessor;
import com.yuntongxun.plugin.common.common.utils.LogUtil;
import com.yuntongxun.plugin.common.common.utils.TextUtil;
import com.yuntongxun.plugin.common.common.utils.ToastUtil;
import com.yuntongxun.plugin.common.ui.ECSuperActivity;
import com.yuntongxun.plugin.common.ui.base.RXDialogMgr;
import com.yuntongxun.plugin.common.ui.tools.OverflowSubMenuHelper;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/**
 * Base class of web view pages.
 */

public abstract class BaseWebViewUI extends ECSuperActivity implements
        OnShareListener {
    /**
     * Log tag shared by the nested classes, including the static bridge, which cannot reach
     * instance state.
     */
    public static final String TAG = "RongXin.RongXinWebViewUI";
    /**
     * Intent extra keys for callers starting a subclass; of these, only EXTRA_RAW_URL is read in
     * this class, by getRawUrl.
     */
    public static final String EXTRA_SHOW_ACTIONBAR = "com.yuntongxun.rongxin_actionbar";

    public static final String EXTRA_TITLE = "com.yuntongxun.rongxin_title";

    public static final String EXTRA_SUB_TITLE = "com.yuntongxun.rongxin_sub_title";

    public static final String EXTRA_RAW_URL = "com.yuntongxun.rongxin_rawUrl";

    public static final String EXTRA_AUTHENTICATION = "com.yuntongxun.rongxin_authentication";

    public static final String EXTRA_WORK_APP_ID = "com.yuntongxun.rongxin_work_appid";

    public static final String EXTRA_ALLOWED_SHARE = "com.yuntongxun.rongxin_allowed_share";

    public static final String EXTRA_FROM_ACCOUNT = "extra_from_account";

    public static final String EXTRA_SUPPORT_FAVORITE = "extra_support_favorite";

    public static final String EXTRA_TYPE = "extra_type";

    public static final String EXTRA_ID = "extra_id";

    /* 文件选择的请求 */
    private static final int INPUT_FILE_REQUEST_CODE = 1;

    //用于API 21及以上的回调值
    private ValueCallback<Uri[]> mFilePathCallback;

    //API 21及以上拍照生成的图片，保存在创建的路径
    private String mCameraPhotoPath;

    //用于API 19及以下的回调值
    private ValueCallback<Uri> mUploadMessage;

    /**
     * Shares the value 1 with INPUT_FILE_REQUEST_CODE, so onActivityResult tells the two chooser
     * flows apart by API level, not by request code.
     */
    private final static int FILECHOOSER_RESULTCODE = 1;

    public YuntxHTML5WebView mWebView;

    public FrameLayout mWebViewLayout;

    /**
     * When not empty, this title is shown in place of the page's own title after each load, and
     * doParseHtml passes it to onShare as the share title.
     */
    public String mTitle;

    public String subTitle;

    public ECMessage mShareMsg = null;

    /**
     * The final* fields hold the share data onShare settles on after its fallbacks, so subclasses
     * can read them after OnShareResult.
     */
    public String finalUrl;
    public boolean isSupportFavorite = false;

    public String fromAccount = "";
    public String finalTitle;
    public String finalDesc;
    public String finalCdnUrl;

    /**
     * URL of the first .png or .jpg resource the current page loaded; reset at each page start and
     * used as the thumbnail when no image URL is supplied.
     */
    public String cacheFirstLoadImageUrl = null;

    public boolean isLoadFail;
    /*审批ID*/
    public String aprvId = "";

    /**
     * Turns off the base activity's swipe handling, so horizontal gestures go to the web page.
     */
    @Override
    protected boolean isEnableSwipe(){
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    protected String getRawUrl() {
        Intent intent = getIntent();
        String raw = intent.getStringExtra(EXTRA_RAW_URL);
        if (!TextUtils.isEmpty(raw)) {
            return raw;
        }
        Uri uri = intent.getData();
        if (uri == null) {
            return "";
        }
        return uri.toString();
    }


    /**
     * The URL currently shown; onPageStarted and shouldOverrideUrlLoading keep it current, and the
     * copy-link menu action may rewrite it in place.
     */
    public String mRawUrl;

    @SuppressLint("JavascriptInterface")
    public static class CodeBoyJsInterface implements Parcelable{

        /**
         * May be null, for instance in a copy made from a Parcel; every callback checks it before
         * use.
         */
        OnShareListener mOnShareListener;

        public CodeBoyJsInterface(OnShareListener mOnShareListener) {
            this.mOnShareListener = mOnShareListener;
        }
        /**
         * Receives the share info of a WeChat article as JSON.
         *
         * @param str
         */
        @JavascriptInterface
        public void callme(String str) {
            // The sentinel string means the page has no share data, so onShare gets all nulls and
            // falls back to the web view title, the current URL and the cached first image.
            if (null != str && "isNotWeChat".equals(str)) {
                if (null != mOnShareListener) {
                    mOnShareListener.onShare(null, null, null, null);
                }
                return;
            }
            // A string that is not valid JSON, null included, throws JSONException here and is
            // only printed; the listener is then not called.
            try {
                JSONObject obj = new JSONObject(str);
                String msg_title = getJsonStr(obj, "msg_title");
                String msg_desc = getJsonStr(obj, "msg_desc");
                String msg_link = getJsonStr(obj, "msg_link");
                String msg_cdn_url = getJsonStr(obj, "msg_cdn_url");
                if (null != mOnShareListener) {
                    mOnShareListener.onShare(msg_title, msg_desc, msg_link, msg_cdn_url);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        /**
         * Receives the share info of a Tencent news page as JSON.
         *
         * @param str
         */
        @JavascriptInterface
        public void shareTencentViews(String str) {

            try {
                JSONObject obj = new JSONObject(str);

                String msg_title = getJsonStr(obj, "title");
                String msg_desc = getJsonStr(obj, "desc");
                String msg_link = getJsonStr(obj, "link");
                String msg_cdn_url = getJsonStr(obj, "img_url");

                if (null != mOnShareListener) {
                    mOnShareListener.onShare(msg_title, msg_desc, msg_link, msg_cdn_url);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @JavascriptInterface
        public void showSource(String html) {
            LogUtil.e(TAG, "====>html=" + html);
        }

        /**
         * Returns null when the key is absent, which onShare treats like empty and replaces with a
         * fallback.
         */
        private String getJsonStr(JSONObject obj, String key) {
            try {
                if (obj.has(key)) {
                    // Html.fromHtml turns HTML entities and tags in the value into plain text, so
                    // "a &amp; b" becomes "a & b".
                    return Html.fromHtml(obj.getString(key)).toString();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }

        /**
         * Parcel support carries no state: writeToParcel writes nothing and the Parcel constructor
         * sets nothing, so a rebuilt instance has a null listener and its callbacks do nothing.
         */
        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel parcel, int flags) {

        }

        protected CodeBoyJsInterface(Parcel in) {
        }

        public static final Creator<CodeBoyJsInterface> CREATOR = new Creator<CodeBoyJsInterface>() {
            @Override
            public CodeBoyJsInterface createFromParcel(Parcel in) {
                return new CodeBoyJsInterface(in);
            }

            @Override
            public CodeBoyJsInterface[] newArray(int size) {
                return new CodeBoyJsInterface[size];
            }
        };
    }

    /**
     * Inner client, so it reads and writes the activity's fields directly: mRawUrl,
     * cacheFirstLoadImageUrl, aprvId and mTitle.
     */
    public class RXWebViewClient extends WebViewClient {

        /**
         * Load outcome for the current navigation: true from page start or an http(s) override,
         * false after an error or a non-http override. onPageFinished reads it to decide whether
         * the right-hand action is shown.
         */
        private boolean isSuccess = false;

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // The preset title wins; with none and a blank page title, onChangeTitle is not called
            // at all.
            String title = TextUtils.isEmpty(mTitle) ? view.getTitle() : mTitle;
            if (!TextUtils.isEmpty(title)) {
                onChangeTitle(title, isSuccess);
            }


            if (!isSuccess) {
                onControlRightText(false);
            } else {
                onControlRightText(true);
            }

            // For these two host prefixes, the script reads variables the page itself defines and
            // hands them back as JSON to the callme or shareTencentViews bridge method; on other
            // pages nothing is injected here.
            if (url.startsWith("http://mp.weixin.qq.com") ||
                    url.startsWith("https://mp.weixin.qq.com")) {
                String javascript = "javascript:window.codeboy.callme"
                        + "(JSON.stringify({"
                        + "\"msg_title\":msg_title.toString(),"
                        + "\"msg_desc\":msg_desc.toString(),"
                        + "\"msg_link\":msg_link.toString(),"
                        + "\"msg_cdn_url\":msg_cdn_url.toString()" + "}))";
                // The last argument shows the right-hand action, since share data is expected to
                // arrive for these pages.
                loadUrlByWeb(view, javascript, true);
            } else if (url.startsWith("http://view.inews.qq.com") ||
                    url.startsWith("https://view.inews.qq.com")) {
                String javascript = "javascript:window.codeboy.shareTencentViews(JSON.stringify(contentModel))";
                loadUrlByWeb(view, javascript, true);
            }

            // The approval page is loaded from inside the finish callback; clearing aprvId
            // afterwards matters because that load ends in another onPageFinished, which would
            // otherwise load it again without end.
            if(!TextUtil.isEmpty(aprvId)) {
                String javascript = "http://" + RXConfig.APPROVE_IP + "/Index/info_approval?id="+aprvId;
                loadUrlByWeb(view, javascript, false);
                aprvId = "";
            }
            // Reapplies the saved text size after every load, defaulting to level 1 when no
            // preference is stored.
            if (mWebView != null) {
                WebSettings settings = mWebView.getSettings();
                int size = AppMgr.getSharePreference()
                        .getInt(ECPreferenceSettings.SETTINGS_WEBVIEW_SIZE.getId(), 1);
                SubsectionSeekBar.refreshWebViewUI(size, settings, mWebView);
            }
        }

        /**
         * Posting to the view's queue runs the load after the current WebView callback returns,
         * not from inside it.
         */
        void loadUrlByWeb(final WebView view, final String url, final boolean isShowRightBtn) {
            view.post(new Runnable() {
                @Override
                public void run() {
                    onControlRightText(isShowRightBtn);
                    view.loadUrl(url);
                }
            });
        }

        /**
         * Http and https URLs are loaded into this same view, with mRawUrl updated first. The
         * return value is true on API 26 and above, telling WebView the app has handled the URL,
         * and false below that, which leaves WebView to process the URL too. Other schemes only
         * mark the load as failed.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            LogUtil.e(TAG, "baseWebViewUi uri == " + url);
            if (url.contains("market://details")) {
                isLoadFail = true;
            }
            if (url.startsWith("http:") || url.startsWith("https:")) {
                isSuccess = true;
                onControlRightText(false);
                mRawUrl = url;
                view.loadUrl(url);
                return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
            }
            isSuccess = false;
            return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // mRawUrl follows redirects and in-page navigation, so later share and copy actions
            // use the page now shown rather than the one first opened.
            mRawUrl = url;
            // Clearing here makes the thumbnail cache per page: the first image of the new page
            // replaces the old one.
            cacheFirstLoadImageUrl = null;
            isSuccess = true;
        }

        @Override
        public void onLoadResource(WebView view, String url) {
            super.onLoadResource(view, url);
            // Only the first match is kept. The test is a substring test, so a URL such as
            // "a.png?x=1" also counts.
            if (cacheFirstLoadImageUrl == null &&
                    !TextUtils.isEmpty(url) &&
                    (url.contains(".png") || url.contains(".jpg"))) {
                cacheFirstLoadImageUrl = url;
                LogUtil.d(TAG, "onLoadResource URL " + cacheFirstLoadImageUrl);
            }
        }

        /**
         * This older callback signature reports errors of the main load; on failure the right-hand
         * action is hidden and the flag cleared.
         */
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            onControlRightText(false);
            isSuccess = false;
        }

        /**
         * The load waits until the user picks a dialog button: the first listener lets it continue
         * with proceed, the second stops it with cancel.
         */
        @Override
        public void onReceivedSslError(final WebView view, final SslErrorHandler handler, SslError error) {
            RXDialogMgr.showDialog(BaseWebViewUI.this,
                    R.string.ytx_ssl_error_title,
                    R.string.ytx_ssl_error_tips,
                    new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    handler.proceed();
                }
            }, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    handler.cancel();
                }
            });
        }
    }

    /**
     * Forwards every configuration change, such as rotation, to the subclass hook.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        OnConfigurationChanged();
    }

    public abstract void OnConfigurationChanged();

    private ECHandlerHelper mHandlerHelper = new ECHandlerHelper();

    public int type = 0;

    /**
     * Fetches the current page again with Jsoup to build share data when page scripts gave none.
     * The fetch blocks for up to 10000 ms, and Android forbids network access on the main thread,
     * so this must run on a background thread; results and failures are posted back to the UI
     * thread.
     */
    public void doParseHtml() {
        String imgurl = "";
        String imgdesc = "";
        isCommentPage = false;
        // A comment page, unless its URL contains "notsent", is shared as its message page. For
        // example "/pn/msgComment/vComPage/12/u9" becomes "/pn/vMsgContent/12/u9", is cut after
        // the last slash to "/pn/vMsgContent/12/", and then gets the user ID and a
        // "?vType=android&time=" query appended.
        if (mRawUrl.contains("/pn/msgComment/vComPage/") && !mRawUrl.contains("notsent")) {
            isCommentPage = true;
            originalUrl = mRawUrl.replace("/msgComment/vComPage", "/vMsgContent");
            int lastSlash = originalUrl.lastIndexOf("/");
            originalUrl = originalUrl.substring(0, lastSlash + 1);
            originalUrl += AppMgr.getUserId();
            originalUrl += "?vType=android&time=" + System.currentTimeMillis();
        }
        // The rewritten URL is also the one fetched, so the description and image come from the
        // message page, not the comment page.
        String url = isCommentPage ? originalUrl : mRawUrl;
        Document doc;
        try {
            String userAgent = "Mozilla/5.0 (Windows NT 6.1; WOW64) " +
                    "AppleWebKit/537.31 (KHTML, like Gecko) " +
                    "Chrome/26.0.1410.64 Safari/537.31";
            doc = Jsoup.connect(url)
                    .userAgent(userAgent)
                    .timeout(10000)
                    .get();
            if (null != doc) {
                Elements elements = doc.getElementsByTag("meta");
                Elements articleContentElements = doc.select("div.art_content");

                String imgsrc = "";
                if (null != doc.getElementsByTag("img").first()) {
                    imgsrc = doc.getElementsByTag("img").first().attr("src");
                    LogUtil.d("BaseWebView---img---" + doc.getElementsByTag("img").first());
                    LogUtil.d("BaseWebView---" + imgsrc);
                }
                if (imgsrc.startsWith("http:") || imgsrc.startsWith("https:")) {
                    LogUtil.d(TAG, "[ document.img ] is = " + imgsrc);
                    imgurl = imgsrc;
                } else if (imgsrc.startsWith("//")) {
                    imgurl = "http:" + imgsrc;
                }

                // A description from the first div.art_content block, its p text joined, comes
                // ahead of the meta description tag below, which is read only when that text is
                // empty.
                if (null != articleContentElements) {
                    for (Element element : articleContentElements) {
                        if (TextUtil.isEmpty(imgdesc)) {
                            if (null != element) {
                                Elements pElements = element.getElementsByTag("p");
                                imgdesc += pElements.text();
                                // Only the first article block is used
                                break;
                            }
                        } else {
                            break;
                        }
                    }
                }

                if (null != elements) {
                    for (Element ele : elements) {
                        if (TextUtil.isEmpty(imgdesc) && ele.hasAttr("name")) {
                            // The attribute name is compared in lower case, so both
                            // name="Description" and name="description" match.
                            if (ele.attr("name").toLowerCase().equals("description")) {
                                imgdesc = ele.attr("content");
                                break;
                            }
                        }
                    }
                }
            }
            // Copied into final locals so the posted Runnable can capture them.
            final String desc = imgdesc;
            final String cdnUrl = imgurl;
            ECHandlerHelper.postRunnOnUI(new Runnable() {
                @Override
                public void run() {
                    // The share link follows the same comment-page rule as the fetch, so it
                    // matches the page that was parsed.
                    onShare(mTitle, desc, isCommentPage ? originalUrl : mRawUrl, cdnUrl);
                    onExtractUrlResult(true);
                }
            });
        } catch (Exception e) {
            // Any failure, whether network, timeout or parsing, ends here: the UI thread dismisses
            // the dialog, shows a toast and reports false, so onExtractUrlResult is called once on
            // either path.
            e.printStackTrace();
            ECHandlerHelper.postRunnOnUI(new Runnable() {
                @Override
                public void run() {
                    dismissDialog();
                    ToastUtil.showMessage(getString(R.string.tip_extract_url_failed));
                    onExtractUrlResult(false);
                }
            });
        }
    }

    /**
     * Hooks the subclass supplies; the web view client calls the first two from its callbacks, and
     * doParseHtml calls the third when extraction succeeds or fails.
     */
    public abstract void onChangeTitle(String title, boolean isSuccess);

    public abstract void onControlRightText(boolean isShow);

    public abstract void onExtractUrlResult(boolean isOk);

    /**
     * Set only by doParseHtml and read by onShare, so its value reflects the last doParseHtml run.
     */
    public String originalUrl = "";
    public boolean isCommentPage = false;


    /**
     * Called by the bridge (on a background thread) and by doParseHtml (on the UI thread). It
     * fills each missing value from a fallback, makes sure a thumbnail file exists, then calls
     * OnShareResult; any exception, for example with a null mWebView, is printed and OnShareResult
     * is skipped.
     */
    @Override
    public void onShare(String title, String description, String link, String cdn_url) {
        try {
            finalTitle = TextUtils.isEmpty(title) ? mWebView.getTitle() : title;
            // An empty link falls back to the message-page URL for comment pages, otherwise to
            // mRawUrl.
            finalUrl = TextUtils.isEmpty(link) ? isCommentPage ? originalUrl : mRawUrl : link;
            finalCdnUrl = TextUtils.isEmpty(cdn_url) ? cacheFirstLoadImageUrl : cdn_url;

            // Description fallback order: the trimmed given text, then the web view title, then
            // the page URL.
            String userAgent = TextUtils.isEmpty(description) ?
                    (!TextUtil.isEmpty(mWebView.getTitle()) ?
                            mWebView.getTitle() : isCommentPage ? originalUrl : mRawUrl) : description.trim();
            // Cut to 30 UTF-16 chars, so a 45-character description keeps its first 30 and a
            // 12-character one stays whole.
            finalDesc = userAgent.length() > 30 ? userAgent.substring(0, 30) : userAgent;
            String imagePath;
            // Naming the file after the MD5 of the image URL lets a repeated share of the same
            // image reuse the saved file. With no image URL the name is a timestamp, so a new file
            // is written each time.
            if (!TextUtils.isEmpty(finalCdnUrl)) {
                imagePath = FileAccessor.IMESSAGE_IMAGE + "/"
                        + DemoUtils.md5(finalCdnUrl) + ".png";
            } else {
                imagePath = FileAccessor.IMESSAGE_IMAGE + "/"
                        + System.currentTimeMillis() + ".png";
            }

            // The image is saved only when the file is missing; saving may finish after
            // OnShareResult has already been given the path.
            File file = new File(imagePath);
            if (!file.exists()) {
                handleSendMessage(finalCdnUrl, imagePath);
            }

            LogUtil.d(TAG, "msg_title:" + finalTitle);
            LogUtil.d(TAG, "msg_desc:" + finalDesc);
            LogUtil.d(TAG, "msg_link:" + finalUrl);
            LogUtil.d(TAG, " msg_cdn_url:" + finalCdnUrl);
            LogUtil.d(TAG, " imagePath:" + imagePath);
            // The subclass receives the arguments as passed, which may be null or empty, plus the
            // image path; the settled values are in the final* fields.
            OnShareResult(title, description, link, cdn_url, imagePath);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Saves a thumbnail to pathName: without a URL, the page favicon or, failing that, the app
     * launcher icon is saved at once; with a URL, Glide loads it asynchronously.
     */
    public void handleSendMessage(String url, final String pathName) {
        if (TextUtil.isEmpty(url)) {
            Bitmap bitmap = mWebView.getFavicon();
            if (bitmap == null) {
                bitmap = BitmapFactory.decodeResource(getResources(), DemoUtils.getLauncherIcon(this));
            }
            BitmapUtil.saveBitmapToLocalSDCard(bitmap, pathName);
        } else {
            RequestManager requestManager = Glide.with(this);
            // The preload target asks Glide for a bitmap sized for 250 by 250 without showing it
            // anywhere; the listener below is what writes the file.
            PreloadTarget<Bitmap> presetTarget = PreloadTarget.obtain(requestManager, 250, 250);
            requestManager.asBitmap()
                    .load(url)
                    .listener(new RequestListener<Bitmap>() {
                        @Override
                        public boolean onLoadFailed(@Nullable GlideException e, Object model,
                                                    Target<Bitmap> target, boolean isFirstResource) {
                            // Returning false leaves Glide to handle the failure as usual; no file
                            // is written then.
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Bitmap resource, Object model,
                                                       Target<Bitmap> target, DataSource dataSource,
                                                       boolean isFirstResource) {
                            // Runs when the download succeeds; returning false lets the preload
                            // target still receive the bitmap.
                            BitmapUtil.saveBitmapToLocalSDCard(resource, pathName);

                            return false;
                        }
                    }).into(presetTarget);
        }
    }

    public static boolean isVailUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        if (!(url.startsWith("http://") || url.startsWith("https://") || url.startsWith("www."))) {
            return false;
        }
        return true;
    }

    /**
     * Clears history and cache, stops loading and destroys the view before finishing. Setting
     * mWebView to null afterwards makes the null checks in onResume, onPause and onDestroy skip
     * it.
     */
    public void forceQuit() {
        try {
            mWebView.clearHistory();
            mWebView.clearCache(true);
            mWebView.stopLoading();
            mWebView.destroy();
            mWebView = null;
            finish();
        } catch (Exception e) {
            LogUtil.e(LogUtil.getLogUtilsTag(this.getClass()), "forceQuit, e = " + e.getMessage());
        }
    }

    public abstract void OnShareResult(String title, String desc, String link, String cdn_url, String imagePath);


    /**
     * Keeps the web view's own pause and resume in step with the activity lifecycle.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (mWebView != null) {
            mWebView.onResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mWebView != null) {
            mWebView.onPause();
        }
    }

    /**
     * Releases the view after the base class has cleaned up; it is skipped if forceQuit already
     * destroyed and cleared mWebView.
     */
    @Override
    protected void onDestroy() {

        super.onDestroy();
        mShareMsg = null;
        if (mWebView != null) {
            mWebView.stopLoading();
            mWebView.freeMemory();
            mWebView.pauseTimers();
            mWebView.removeAllViews();
            mWebView.clearView();
            mWebView.destroy();
        }
    }

    /**
     * createTempFile puts random characters between the "JPEG_<timestamp>_" prefix and ".jpg", so
     * two calls in the same second still give separate files.
     */
    private File createImageFile() throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        File storageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        File imageFile = File.createTempFile(imageFileName, ".jpg", storageDir);
        return imageFile;
    }

    /**
     * Creates the overflow helper on first use, wires both listeners, and reuses it on later
     * calls.
     */
    public void initOverflowSubMenuAction() {
        if (mOverflowHelper == null) {
            mOverflowHelper = new OverflowSubMenuHelper(this);
            mOverflowHelper.setOnActionMenuItemSelectedListener(mActionMenuItemSelectedListener);
            mOverflowHelper.setOnCreateActionMenuListener(mCreateActionMenuListener);
        }
        mOverflowHelper.tryShow();
    }

    /**
     * Item IDs match the ones the create listener adds: 0 copies the page link and 1 opens the
     * text-size popup.
     */
    private final OnActionMenuItemSelectedListener mActionMenuItemSelectedListener =
            new OnActionMenuItemSelectedListener() {

                @Override
                public void OnActionMenuSelected(MenuItem item, int position) {
                    switch (item.getItemId()) {
                        case 0:
                            // Because && binds tighter than ||, this matches any message-content
                            // URL, or a comment-page URL without "notsent".
                            if (mRawUrl.contains("/pn/vMsgContent/") ||
                                    mRawUrl.contains("/pn/msgComment/vComPage/") &&
                                            !mRawUrl.contains("notsent")) {
                                int lastSlash = mRawUrl.lastIndexOf("/");
                                // Replaces the last path segment with the user ID and writes the
                                // result back into mRawUrl, so "/pn/vMsgContent/12/u9" becomes
                                // "/pn/vMsgContent/12/" plus the user ID.
                                mRawUrl = mRawUrl.substring(0, lastSlash + 1);
                                mRawUrl += AppMgr.getUserId();
                            }
                            ClipboardUtils.copyFromEdit(BaseWebViewUI.this,
                                    getString(R.string.app_pic), mRawUrl);
                            ToastUtil.showMessage(R.string.app_copy_ok);
                            break;

                        case 1:
                            showPopupWindow();
                            break;

                    }
                }
            };

    /**
     * Shows a text-size slider at the bottom of the screen; the slider gets the web view so it can
     * resize its text.
     */
    @SuppressLint({"WrongViewCast", "NewApi"})
    private void showPopupWindow() {
        LayoutInflater mLayoutInflater = LayoutInflater.from(this);
        View mMenuView = mLayoutInflater.inflate(
                R.layout.webview_pop_font_adjustment, null);

        subsectionSeekBar = (SubsectionSeekBar) mMenuView.findViewById(R.id.sbSubsection);
        subsectionSeekBar.setWebView(mWebView);
        // Calls a pauseAudio function defined by the page, if it has one, before the popup opens.
        mWebView.loadUrl("javascript:pauseAudio()");

        final PopupWindow popupWindow = new PopupWindow(mMenuView,
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setTouchable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Returning false lets every touch reach the popup as usual, so the outside-touch
                // setting can still dismiss it.
                return false;// true:不会让popupWindow的touch事件传递给其他控件，false则相反
            }
        });

        // A translucent dark background; PopupWindow needs a background drawable before outside
        // touches dismiss it on older platform versions.
        popupWindow.setBackgroundDrawable(new ColorDrawable(0xb0000000));

        // The vertical offset equals the virtual navigation bar height, which keeps the popup
        // above that bar.
        popupWindow.showAtLocation(mWebViewLayout, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0,
                DemoUtils.getVirtualBarHeigh(this));
    }

    private SubsectionSeekBar subsectionSeekBar;

    private OverflowSubMenuHelper mOverflowHelper;

    /**
     * Builds the two overflow entries; their IDs 0 and 1 are what the selection listener switches
     * on.
     */
    private final OnCreateActionMenuListener mCreateActionMenuListener = new OnCreateActionMenuListener() {

        @Override
        public void OnCreateActionMenu(ActionMenu menu) {
            menu.add(0, getString(R.string.menu_copy_url),
                    R.drawable.plus_copy_icon_selector);
            menu.add(1, getString(R.string.menu_text_size),
                    R.drawable.plus_font_icon_selector);
        }
    };

    /**
     * Where the pre-21 camera flow asks the camera app to save its photo; it is returned when the
     * result intent is null.
     */
    private Uri mCapturedImageURI = null;


    /**
     * Routes a chooser result to the waiting WebView callback. Each callback is answered once,
     * with null when cancelled or empty, and then cleared so a later chooser request starts fresh;
     * unrelated requests go to the base class.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (requestCode != INPUT_FILE_REQUEST_CODE || mFilePathCallback == null) {
                super.onActivityResult(requestCode, resultCode, intent);
                return;
            }
            Uri[] results = null;
            // Check that the response is a good one
            if (resultCode == Activity.RESULT_OK) {
                if (null == intent) {
                    // If there is not data, then we may have taken a photo
                    if (mCameraPhotoPath != null) {
                        results = new Uri[]{Uri.parse(mCameraPhotoPath)};
                    }
                } else {
                    String dataString = intent.getDataString();
                    if (dataString != null) {
                        results = new Uri[]{Uri.parse(dataString)};
                    }
                }
            }
            mFilePathCallback.onReceiveValue(results);
            mFilePathCallback = null;
        } else if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
            if (requestCode != FILECHOOSER_RESULTCODE || mUploadMessage == null) {
                super.onActivityResult(requestCode, resultCode, intent);
                return;
            }
            Uri result = null;
            try {
                if (resultCode == Activity.RESULT_OK) {
                    result = (intent == null) ?
                            mCapturedImageURI : intent.getData();
                }
            } catch (Exception e) {
                Toast.makeText(getApplicationContext(), "activity :" + e,
                        Toast.LENGTH_LONG).show();
            }
            mUploadMessage.onReceiveValue(result);
            mUploadMessage = null;
        }
    }

    /**
     * 文件选择回调的实现
     */
    public class OnFileOpen implements YuntxHTML5WebView.IOpenFileChooser {

        @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
        @SuppressLint("NewApi")
        public boolean onShowFileChooser(WebView webView,
                                         ValueCallback<Uri[]> filePathCallback,
                                         WebChromeClient.FileChooserParams fileChooserParams) {
            // A callback still pending from an earlier request is answered with null before the
            // new one is stored.
            if (mFilePathCallback != null) {
                mFilePathCallback.onReceiveValue(null);
            }
            mFilePathCallback = filePathCallback;

            Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // A camera entry is offered only when some app handles image capture and the photo
            // file was created; otherwise only content pickers appear.
            if (takePictureIntent.resolveActivity(BaseWebViewUI.this.getPackageManager()) != null) {
                // Create the File where the photo should go
                File photoFile = null;
                try {
                    photoFile = createImageFile();
                    takePictureIntent.putExtra("PhotoPath", mCameraPhotoPath);
                } catch (IOException ex) {
                    // Error occurred while creating the File
                    LogUtil.e(TAG, "Unable to create Image File" + ex.getLocalizedMessage());
                }

                // Continue only if the File was successfully created
                if (photoFile != null) {
                    mCameraPhotoPath = "file:" + photoFile.getAbsolutePath();
                    takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT,
                            Uri.fromFile(photoFile));
                } else {
                    takePictureIntent = null;
                }
            }

            Intent contentSelectionIntent = new Intent(Intent.ACTION_GET_CONTENT);
            contentSelectionIntent.addCategory(Intent.CATEGORY_OPENABLE);
            String type = "*/*";
            if (fileChooserParams != null && fileChooserParams.getAcceptTypes() != null
                    && fileChooserParams.getAcceptTypes().length > 0) {
                String acceptType = fileChooserParams.getAcceptTypes()[0];
                if (acceptType != null && acceptType.length() > 0) {
                    type = acceptType;
                }
            }
            contentSelectionIntent.setType(type);

            Intent chooserIntent = Intent.createChooser(contentSelectionIntent, "File Chooser");
            if (takePictureIntent != null) {
                chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{ takePictureIntent });
            }

            // Returning true tells WebView the request was taken over; the callback is answered
            // later in onActivityResult.
            BaseWebViewUI.this.startActivityForResult(chooserIntent, INPUT_FILE_REQUEST_CODE);
            return true;
        }

        /**
         * Same chooser flow for the single-Uri callback: the camera always writes to a timestamped
         * IMG_ file in a Pictures subfolder created if missing, and content pickers are filtered
         * by acceptType.
         */
        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
            LogUtil.i(TAG, "in openFile Uri Callback has accept Type" + acceptType);
            if(mFilePathCallback != null) {
                mFilePathCallback.onReceiveValue(null);
            }
            mUploadMessage = uploadMsg;
            // Create AndroidExampleFolder at sdcard
            File imageStorageDir = new File(
                    Environment.getExternalStoragePublicDirectory(
                            Environment.DIRECTORY_PICTURES)
                    , "AndroidExampleFolder");
            if (!imageStorageDir.exists()) {
                // Create AndroidExampleFolder at sdcard
                imageStorageDir.mkdirs();
            }
            // Create camera captured image file path and name
            File file = new File(imageStorageDir + File.separator + "IMG_"
                    + String.valueOf(System.currentTimeMillis())
                    + ".jpg");

            mCapturedImageURI = Uri.fromFile(file);
            // Camera capture image intent
            final Intent captureIntent = new Intent(
                    MediaStore.ACTION_IMAGE_CAPTURE);
            captureIntent.putExtra(MediaStore.EXTRA_OUTPUT,
                    mCapturedImageURI);
            // Create file chooser intent
            Intent contentSelectionIntent = new Intent(Intent.ACTION_GET_CONTENT);
            contentSelectionIntent.addCategory(Intent.CATEGORY_OPENABLE);
            String type = "*/*";
            if(!TextUtils.isEmpty(acceptType)) {
                type = acceptType;
            }
            contentSelectionIntent.setType(type);
            Intent chooserIntent = Intent.createChooser(
                    contentSelectionIntent, "File Chooser");
            // The camera intent is added as an extra entry beside the content pickers in the
            // chooser.
            chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS,
                    new Parcelable[]{captureIntent});
            BaseWebViewUI.this.startActivityForResult(chooserIntent, FILECHOOSER_RESULTCODE);
        }

        /**
         * The one- and three-argument overloads both pass through to the two-argument version; the
         * capture hint is only logged.
         */
        public void openFileChooser(ValueCallback<Uri> uploadMsg) {
            openFileChooser(uploadMsg, "");
        }

        public void openFileChooser(ValueCallback<Uri> uploadMsg,
                                    String acceptType, String capture) {
            LogUtil.i(TAG, "in openFile Uri Callback has accept Type" + acceptType + "has capture" + capture);
            openFileChooser(uploadMsg, acceptType);
        }
    }

    /**
     * Downloads are not handled in the app: the URL goes to any app that can view it, and if none
     * exists the failure is only logged.
     */
    public class MyDownloadStart implements DownloadListener {

        @Override
        public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW,uri);
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                LogUtil.e(TAG, "onDownloadStart, no activity to view " + url);
            }
        }
    }
}
