/*
 * Lets the user type a web address, loads it in an embedded web view and shows the title and
 * description taken from the page, so they can be edited and shared. The inherited web view base
 * class reports back through OnShareResult, onChangeTitle and onExtractUrlResult, which fill the
 * fields and reveal the menu item and the preview button. Confirming the preview dialog leads into
 * handleShareClick, which picks a route from the launch type. That route either returns an intent
 * for a moments post, opens a forward/moments menu, or builds a rich-text message for the callback
 * registered in LinkShareManager.
 */
package com.yuntongxun.plugin.linkshare.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.AbsoluteLayout;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.yuntongxun.ecsdk.ECMessage;
import com.yuntongxun.ecsdk.im.ECPreviewMessageBody;
import com.yuntongxun.ecsdk.platformtools.ECHandlerHelper;
import com.yuntongxun.plugin.common.R;
import com.yuntongxun.plugin.common.common.helper.AuthTagHelper;
import com.yuntongxun.plugin.common.common.helper.FileTransferHelper;
import com.yuntongxun.plugin.common.common.helper.RXContentMenuHelper;
import com.yuntongxun.plugin.common.common.menu.ActionMenu;
import com.yuntongxun.plugin.common.common.utils.LogUtil;
import com.yuntongxun.plugin.common.common.utils.TextUtil;
import com.yuntongxun.plugin.common.common.utils.ToastUtil;
import com.yuntongxun.plugin.common.view.webview.BaseWebViewUI;
import com.yuntongxun.plugin.common.view.webview.YuntxHTML5WebView;
import com.yuntongxun.plugin.emoji.EmojiconEditText;
import com.yuntongxun.plugin.linkshare.activity.dialog.ShareUrlPreviewDialog;

import java.lang.reflect.Field;

/**
 * 分享链接
 */

public class ShareUrlActivity extends BaseWebViewUI implements View.OnClickListener {

    public static final String EXTRA_SHARE_URL = "extra_share_url";
    public static final String EXTRA_SHARE_URL_TITLE = "extra_share_url_title";
    public static final String EXTRA_SHARE_URL_DESC = "extra_share_url_desc";
    public static final String EXTRA_SHARE_URL_CND = "extra_share_url_cnd";
    public static final String EXTRA_SHARE_URL_LOCAL_PATH = "extra_share_url_local_path";

    /**
     * Intent keys read in onCreate; EXTRA_NEED_ID carries the receiver ids, and the first of them
     * becomes the message target in the single-chat route.
     */
    public static final String EXTRA_FROM_TYPE = "extra_from_type";
    public static final String EXTRA_NEED_ID = "extra_need_id";
    public static final String EXTRA_IS_FILE_TRANSFER = "extra_is_file_transfer";
    public static final String EXTRA_NEED_SELECT_RECEIVER = "extra_need_select_receiver";

    /**
     * Values for EXTRA_FROM_TYPE that select the branch in handleShareClick; any other value makes
     * handleShareClick stop after updating the final title and description.
     */
    public static final int EXTRA_FROM_CIRCLE = 1;
    public static final int EXTRA_FROM_NORMAL = 2;
    public static final int EXTRA_FROM_SINGCHAT = 3;

    private EmojiconEditText et;
    private Button getInfoBtn;
    private EmojiconEditText titleEt;
    private EditText descriptionEt;
    private ProgressBar progressbar;
    /**
     * Local image path from the latest OnShareResult; it goes to the preview dialog, the host
     * callback and the message body, and stays null until a result arrives.
     */
    private String imagePath;
    private Button scanBtn;

    private RXContentMenuHelper mSubMenuHelper;

    private int mType = 0;
    private String[] stringArrayExtra;
    private boolean isFileTransfer = false;

    /**
     * Reads the launch options before initView builds the screen; a missing type defaults to the
     * normal route and a missing file-transfer flag to false.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mType = getIntent().getIntExtra(EXTRA_FROM_TYPE, EXTRA_FROM_NORMAL);
        stringArrayExtra = getIntent().getStringArrayExtra(EXTRA_NEED_ID);
        isFileTransfer = getIntent().getBooleanExtra(EXTRA_IS_FILE_TRANSFER, false);
        initView();
    }

    private void initView() {
        setActionBarTitle(R.string.main_plug_share_link);
        setOnBackItemClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideSoftKeyboard();
                forceQuit();
            }
        });
        // The action menu item stays hidden until OnShareResult has delivered page information.
        setSingleActionMenuItemVisibility(0, false);
        mWebViewLayout = (FrameLayout) findViewById(R.id.container);
        mWebView = new YuntxHTML5WebView(ShareUrlActivity.this);
        // Horizontal bar three pixels tall across the full width at the top-left, handed to the
        // web view to show load progress; it is added after the web view layout, so it is drawn
        // above it.
        progressbar = new ProgressBar(ShareUrlActivity.this, null,
                android.R.attr.progressBarStyleHorizontal);
        progressbar.setLayoutParams(new AbsoluteLayout.LayoutParams(AbsoluteLayout.LayoutParams.MATCH_PARENT, 3, 0,
                0));
        progressbar.setProgressDrawable(getResources().getDrawable(R.drawable.progress_bar_states));
        mWebView.setWebViewProgressBar(progressbar);
        mWebViewLayout.addView(mWebView.getLayout());
        mWebViewLayout.addView(progressbar);
        et = (EmojiconEditText) findViewById(R.id.url_et);
        getInfoBtn = (Button) findViewById(R.id.getInfoBtn);
        getInfoBtn.setOnClickListener(this);
        titleEt = (EmojiconEditText) findViewById(R.id.url_title);
        descriptionEt = (EditText) findViewById(R.id.url_description);
        findViewById(R.id.ytx_share_content_ll).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                descriptionEt.requestFocus();
            }
        });
        scanBtn = (Button) findViewById(R.id.scan);
        scanBtn.setOnClickListener(this);
        // Hidden until onExtractUrlResult reports that a URL was extracted.
        scanBtn.setVisibility(View.GONE);
    }

    @Override
    public int getLayoutId() {
        return R.layout.ytx_activity_share_url;
    }


    @Override
    public void OnShareResult(String title, String description, String url, String cdn, String imagePath) {
        dismissDialog();
        this.imagePath = imagePath;
        // An empty title falls back to the inherited finalDesc, and the description field is
        // filled from finalDesc as well.
        titleEt.setText(TextUtil.isEmpty(title) ? finalDesc : title);
        descriptionEt.setText(finalDesc);
        // Showing the menu item only here means it appears once page information has arrived.
        setSingleActionMenuItemVisibility(0, true);
    }

    @Override
    public void onExtractUrlResult(boolean isExtracUrl) {
        scanBtn.setVisibility(isExtracUrl ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onChangeTitle(String title, boolean isPage) {
        dismissDialog();
        titleEt.setText(title);
    }

    @Override
    public void onControlRightText(boolean isControl) {
        dismissDialog();
    }


    /**
     * 解析HTML文档信息
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Fetch: both fields are cleared first, so values from an earlier page do not remain when
        // the new parse fills nothing.
        if (id == R.id.getInfoBtn) {
            titleEt.setText("");
            descriptionEt.setText("");
            mRawUrl = et.getText().toString();
            LogUtil.d(LogUtil.getLogUtilsTag(getClass()), "onCreate , rawUrl = " + mRawUrl);
            // getText().toString() does not give null here, so in practice only an empty entry
            // shows the hint and stops.
            if (mRawUrl == null || mRawUrl.length() <= 0) {
                ToastUtil.showMessage(getString(R.string.tip_input_url));
                return;
            } else {
                showPostingDialog(getString(R.string.str_wait_for_url));
                // 缺少协议头时补全为 http://
                if (!(mRawUrl.startsWith("http://")) && !(mRawUrl.startsWith("https://"))) {
                    mRawUrl = "http://" + mRawUrl;
                }
                mWebView.loadUrl(mRawUrl);
                mWebView.setWebViewClient(new RXWebViewClient());
                mWebView.getSettings().setJavaScriptEnabled(true);
                mWebView.getSettings().setBuiltInZoomControls(true);
                WindowManager wm = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
                // Through reflection this walks the types of WebView's private mWebViewCore and
                // mBrowserFrame fields to the static sConfigCallback. If that callback is set, its
                // mWindowManager is pointed at the application's window manager rather than this
                // activity's. If any of these fields does not exist, the lookup throws and the
                // catch only prints the trace, so the fetch goes on.
                try {
                    Class<?> classType = WebView.class.getDeclaredField("mWebViewCore").getType();
                    classType = classType.getDeclaredField("mBrowserFrame").getType();
                    Field sConfigCallback = classType.getDeclaredField("sConfigCallback");
                    sConfigCallback.setAccessible(true);

                    Object sConfigCallbackObj = sConfigCallback.get(null);
                    if (sConfigCallbackObj != null) {
                        LogUtil.d(LogUtil.getLogUtilsTag(getClass()), "tryBindService");
                        Field mWindowManager = sConfigCallback.getType().getDeclaredField("mWindowManager");
                        mWindowManager.setAccessible(true);
                        mWindowManager.set(sConfigCallbackObj, wm);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Parsing is handed to ECHandlerHelper's postRunnOnThead instead of running
                // inline; the posting dialog shown above stays until a result callback such as
                // OnShareResult or onChangeTitle calls dismissDialog.
                new ECHandlerHelper().postRunnOnThead(new Runnable() {

                    @Override
                    public void run() {
                        doParseHtml();
                    }
                });
            }
        } else if (id == R.id.scan) {
            // The scan button only becomes visible after extraction, and mRawUrl is checked as
            // well, so the preview never opens without a fetched address.
            if (TextUtils.isEmpty(mRawUrl)) {
                ToastUtil.showMessage(getString(R.string.tip_extract_url));
                return;
            }
            showPreviewDialog();
        }
    }


    /**
     * The dialog gets the current, possibly edited, field texts and the stored image path;
     * confirming hides the keyboard and runs handleShareClick, and cancelling does nothing.
     */
    private void showPreviewDialog() {
        new ShareUrlPreviewDialog(this, imagePath, titleEt.getText().toString(), descriptionEt.getText().toString(), new ShareUrlPreviewDialog.OnPreviewOperateListener() {
            @Override
            public void onPreviewOperate() {
                hideSoftKeyboard();
                handleShareClick();
            }

            @Override
            public void cancelPreviewOperate() {

            }
        });
    }


    @Override
    public void OnConfigurationChanged() {

    }

    /**
     * The helper is created once and reused, but both listeners are set again on each call before
     * show.
     */
    public void openContextMenu() {
        if (mSubMenuHelper == null) {
            mSubMenuHelper = new RXContentMenuHelper(this);
        }
        mSubMenuHelper.setOnCreateActionMenuListener(new ActionMenu.OnCreateActionMenuListener() {

            @Override
            public void OnCreateActionMenu(ActionMenu menu) {
                menu.add(1, R.string.app_forward);
                menu.add(2, R.string.menu_share_on_moment);
            }
        });
        mSubMenuHelper.setOnActionMenuItemSelectedListener(new ActionMenu.OnActionMenuItemSelectedListener() {

            @Override
            public void OnActionMenuSelected(MenuItem item, int which) {
                // Ids 1 and 2 match those added in OnCreateActionMenu. Each case passes the final
                // share values to the host callback when one is registered, and then finishes the
                // activity even when none is.
                switch (item.getItemId()) {
                    case 1:
                        if (LinkShareManager.getCallback() != null) {
                            LinkShareManager.getCallback().OnFunClick(LinkShareManager.LINK_TYPE.LINK_SHARE_CHATTING,
                                    ShareUrlActivity.this,
                                    finalTitle,
                                    finalDesc,
                                    finalUrl,
                                    finalCdnUrl,
                                    imagePath);
                        }
                        finish();
                        break;
                    case 2:
                        // Without moments support only a toast appears, and the activity stays
                        // open.
                        if (!AuthTagHelper.getInstance().isSupportCircle()) {
                            ToastUtil.showMessage("暂不支持分享到朋友圈!");
                            return;
                        }
                        if (LinkShareManager.getCallback() != null) {
                            LinkShareManager.getCallback().OnFunClick(LinkShareManager.LINK_TYPE.LINK_SHARE_CIRCLE,
                                    ShareUrlActivity.this,
                                    finalTitle,
                                    finalDesc,
                                    finalUrl,
                                    finalCdnUrl,
                                    imagePath);
                        }
                        finish();
                        break;
                }
            }
        });
        mSubMenuHelper.show();
    }

    private void handleShareClick() {
        // Edited text replaces the inherited final values only when non-empty; clearing the title
        // field, for example, keeps the finalTitle found by parsing.
        finalTitle = TextUtil.isEmpty(titleEt.getText().toString()) ? finalTitle : titleEt.getText().toString();
        finalDesc = TextUtil.isEmpty(descriptionEt.getText().toString()) ? finalDesc : descriptionEt.getText().toString();

        switch (mType) {
            case EXTRA_FROM_CIRCLE:
                if (!AuthTagHelper.getInstance().isSupportCircle()) {
                    ToastUtil.showMessage("暂不支持分享到朋友圈!");
                    return;
                }
                Intent data = new Intent();
                // Returned as RESULT_OK to the activity that started this screen, with publish
                // type 5 plus the URL, title, description and CDN URL.
                data.putExtra("extra_publish_type", 5);
                data.putExtra(EXTRA_SHARE_URL, finalUrl);
                data.putExtra("extra_share_title", finalTitle);
                data.putExtra("extra_share_desc", finalDesc);
                data.putExtra("extra_share_cdn_url", finalCdnUrl);
                setResult(RESULT_OK, data);
                finish();
                break;
            case EXTRA_FROM_NORMAL:
                openContextMenu();
                break;
            case EXTRA_FROM_SINGCHAT:
                LinkShareManager.OnFuncationCallback mCallback = LinkShareManager.getCallback();
                if (mCallback != null) {
                    // Same prefix rule as the fetch step, applied to finalUrl before it goes into
                    // both the message and the callback.
                    if (!(finalUrl.startsWith("http://")) && !(finalUrl.startsWith("https://"))) {
                        finalUrl = "http://" + finalUrl;
                    }
                    // The message is addressed only to the first id, while the whole array goes to
                    // the callback; unlike the other routes, this branch does not finish the
                    // activity.
                    mCallback.OnSendMessage(ShareUrlActivity.this, prepareRichTextMessage(stringArrayExtra[0], finalTitle, finalDesc, finalUrl, finalCdnUrl, imagePath, isFileTransfer), stringArrayExtra, finalTitle, finalUrl);
                }
                break;
        }
    }

    /**
     * Builds a rich-text message whose session id and recipient are both the given id. The
     * thumbnail URL is stored as both the thumbnail and the remote URL, and the local path as the
     * local URL. File-transfer user data is attached only when the flag is set.
     */
    private ECMessage prepareRichTextMessage(String to, String title, String desc, String url, String thumbnailFileUrl, String localUrl, boolean isFileTransfer) {
        ECMessage ecMessage = ECMessage.createECMessage(ECMessage.Type.RICH_TEXT);
        ecMessage.setSessionId(to);
        ecMessage.setTo(to);
        ECPreviewMessageBody previewMessageBody = new ECPreviewMessageBody();
        previewMessageBody.setUrl(url);
        previewMessageBody.setTitle(title);
        previewMessageBody.setDescContent(desc);
        previewMessageBody.setThumbnailFileUrl(thumbnailFileUrl);
        previewMessageBody.setLocalUrl(localUrl);
        previewMessageBody.setRemoteUrl(thumbnailFileUrl);
        ecMessage.setBody(previewMessageBody);
        if (isFileTransfer) {
            ecMessage.setUserData(FileTransferHelper.getInstance().formatUserData());
        }
        return ecMessage;
    }


    @Override
    protected void onStop() {
        super.onStop();
        // Halts any page load while the screen is not visible.
        if (mWebView != null) {
            mWebView.stopLoading();
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is always consumed here; forceQuit runs only when the web view exists, and
        // otherwise the key does nothing.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (mWebView != null) {
                forceQuit();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
