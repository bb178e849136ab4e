/*
 * Shows a text message that contains a link. It appears either as plain text with a status tip, or
 * as a preview card with title, description, image and URL. init picks the layout from the message
 * type and the "sendState" value stored in the message's user data. For an unparsed link message
 * that is neither sending nor failed, init starts doParseHtml on a background thread. doParseHtml
 * fetches the page with Jsoup and extracts a title, a description and the first image. It then
 * posts back to the UI thread to write these, or a failure mark, into the message's user data and
 * save the message to the database. boundMsg remembers the message currently shown, so delayed UI
 * work can tell whether the row has since been rebound.
 */
package com.yuntongxun.plugin.im.ui.chatting.holder;

import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.yuntongxun.ecsdk.ECMessage;
import com.yuntongxun.ecsdk.im.ECTextMessageBody;
import com.yuntongxun.ecsdk.platformtools.ECHandlerHelper;
import com.yuntongxun.plugin.common.AppMgr;
import com.yuntongxun.plugin.common.RongXinApplicationContext;
import com.yuntongxun.plugin.common.common.utils.LogUtil;
import com.yuntongxun.plugin.common.common.utils.TextUtil;
import com.yuntongxun.plugin.common.common.utils.UserData;
import com.yuntongxun.plugin.emoji.CCPTextView;
import com.yuntongxun.plugin.greendao3.dao.imdao.bean.RXMessage;
import com.yuntongxun.plugin.greendao3.dao.imdao.dbtools.DBECMessageTools;
import com.yuntongxun.plugin.im.R;
import com.yuntongxun.plugin.im.ui.MessagePageAble;
import com.yuntongxun.plugin.im.ui.chatting.ChattingListAdapter;
import com.yuntongxun.plugin.im.ui.chatting.model.ViewHolderTag;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class DescriptionUrlViewHolder extends BaseHolder {
    private ViewGroup chatting_item;
    private LinearLayout llLayout1, llLayout2;
    private LinearLayout llContent;
    private CCPTextView descTextView;
    private CCPTextView tvTitle;
    private TextView tvDesc, tvUrl;

    private ImageView ivLogo;
    private TextView url_state_tv;
    private View view_devider;
    /**
     * Set on every init, before the null check. The delayed failure-tip hide compares against it
     * by identity so it does not touch a row that now shows another message.
     */
    private RXMessage boundMsg;

    /**
     * Looked up from the base view on first use and cached. For received rows, initBaseHolder has
     * already set it.
     */
    @Override
    public ProgressBar getUploadProgressBar() {
        if (progressBar == null) {
            progressBar = (ProgressBar) getBaseView().findViewById(com.yuntongxun.plugin.im.R.id.uploading_pb);
        }
        return progressBar;
    }

    public CCPTextView getDescTextView() {
        if (descTextView == null) {
            descTextView = (CCPTextView) getBaseView().findViewById(com.yuntongxun.plugin.im.R.id.tv_url);
        }
        return descTextView;
    }

    public ImageView getChattingState() {
        if (uploadState == null) {
            uploadState = (ImageView) getBaseView().findViewById(com.yuntongxun.plugin.im.R.id.chatting_state_iv);
        }
        return uploadState;
    }

    public DescriptionUrlViewHolder(int type) {
        super(type);
    }

    public View chattingContent;

    /**
     * Must be called before init, since init uses the layouts, texts and image view found here.
     * Sent rows (currentBySend true) get type 44. Received rows get type 43 and also look up the
     * state icon and progress bar eagerly; otherwise the getters find those lazily.
     */
    public BaseHolder initBaseHolder(View parentView, boolean currentBySend) {
        super.initBaseHolder(parentView);
        chatting_item = (ViewGroup) parentView.findViewById(com.yuntongxun.plugin.im.R.id.chatting_item);

        chattingTime = (TextView) parentView.findViewById(com.yuntongxun.plugin.im.R.id.chatting_time_tv);
        chattingUser = (TextView) parentView.findViewById(com.yuntongxun.plugin.im.R.id.chatting_user_tv);
        descTextView = (CCPTextView) parentView.findViewById(com.yuntongxun.plugin.im.R.id.tv_url);
        llContent = (LinearLayout) parentView.findViewById(R.id.ll_content);
        llLayout1 = (LinearLayout) parentView
                .findViewById(R.id.chatting_layout1);
        llLayout2 = (LinearLayout) parentView
                .findViewById(R.id.chatting_layout2);
        url_state_tv = (TextView) parentView
                .findViewById(R.id.url_state_tv);
        view_devider = parentView
                .findViewById(R.id.view_devider);
        tvTitle = (CCPTextView) parentView
                .findViewById(R.id.chatting_appmsg_top_title_tv);
        tvDesc = (TextView) parentView
                .findViewById(R.id.chatting_appmsg_desc_tv);
        ivLogo = (ImageView) parentView
                .findViewById(R.id.chatting_appmsg_thumb_iv);
        tvUrl = (TextView) parentView
                .findViewById(R.id.chatting_final_url);
        checkBox = (CheckBox) parentView.findViewById(R.id.chatting_checkbox);
        chattingMaskView = parentView.findViewById(R.id.chatting_maskview);
        chattingContent = parentView.findViewById(R.id.chatting_content_area);
        if (currentBySend) {
            type = 44;
        } else {
            uploadState = (ImageView) parentView.findViewById(com.yuntongxun.plugin.im.R.id.chatting_state_iv);
            progressBar = (ProgressBar) parentView.findViewById(R.id.uploading_pb);
            type = 43;
        }
        return this;
    }

    public void init(MessagePageAble MessagePageAble, final RXMessage msg, int position) {
        boundMsg = msg;
        if (msg == null) {
            return;
        }
        ECTextMessageBody body = (ECTextMessageBody) msg.getBody();
        // TxtFinalUrlMsg means a fetch result is stored. A sendState of "0" shows the plain-text
        // layout and "1" shows the card; any other value leaves both layouts as they were last
        // set.
        if (msg.getMessageType() == UserData.messagType.TxtFinalUrlMsg) {
            Log.e("UrlParse", "链接识别完成...");
            String messageText;
            String userData = msg.getUserData();
            String sendState = UserData.getInstance().getTxtUrlResultByKey(userData, "sendState");
            if (sendState.equals("0")) {
                Log.e("UrlParse", "链接识别fail...");
                llLayout1.setVisibility(View.VISIBLE);
                llLayout2.setVisibility(View.GONE);

                messageText = body.getMessage();
                getDescTextView().setText(messageText);
                // The failure tip is shown only once. When showFailTip is absent, the tip appears,
                // and after 2000 ms it is hidden and "showFailTip":"true" is written back and
                // saved, so later binds skip it. A value other than "true" leaves the tip's
                // visibility unchanged.
                String showFailTip = UserData.getInstance().getTxtUrlResultByKey(userData, "showFailTip");
                if (!TextUtil.isEmpty(showFailTip)) {
                    if (showFailTip.equals("true")) {
                        url_state_tv.setVisibility(View.GONE);
                        view_devider.setVisibility(View.GONE);
                    }
                } else {
                    url_state_tv.setText(RongXinApplicationContext.getContext().getResources().getString(R.string.str_url_parse_error));
                    url_state_tv.setVisibility(View.VISIBLE);
                    view_devider.setVisibility(View.VISIBLE);
                    ECHandlerHelper.postDelayedRunnOnUI(new Runnable() {
                        @Override
                        public void run() {
                            // Views are hidden only if this holder still shows the same message.
                            // The user-data update runs either way, because it belongs to the
                            // message, not the view.
                            if (boundMsg == msg) {
                                url_state_tv.setVisibility(View.GONE);
                                view_devider.setVisibility(View.GONE);
                            }
                            UserData userData = UserData.getInstance();
                            if (msg.getUserData() != null) {
                                userData.setUserData(msg.getUserData());
                                userData.appendUserData("showFailTip","true");
                                String finalUserData = userData.create();
                                msg.setUserData(finalUserData);
                                DBECMessageTools.getInstance().update(msg, false);
                            }
                        }
                    }, 2000);
                }
            } else if (sendState.equals("1")) {
                Log.e("UrlParse", "链接识别success...");
                llLayout1.setVisibility(View.GONE);
                llLayout2.setVisibility(View.VISIBLE);

                String title = UserData.getInstance().getTxtUrlResultByKey(userData, "title");
                String desc = UserData.getInstance().getTxtUrlResultByKey(userData, "desc");
                String img = UserData.getInstance().getTxtUrlResultByKey(userData, "img");
                String url = UserData.getInstance().getTxtUrlResultByKey(userData, "url");
                tvTitle.setText(title);
                tvDesc.setText(desc);
                tvUrl.setText(url);
                // Both branches load img with the same placeholder and differ only in the error
                // drawable: an empty img ends on icon_linkfailure, and a non-empty one that fails
                // ends on icon_failedtoload.
                if (TextUtil.isEmpty(img)) {
                    Glide.with(RongXinApplicationContext.getContext())
                            .load(img)
                            .apply(new RequestOptions().dontAnimate()
                                    .placeholder(R.drawable.icon_linkfailure).error(R.drawable.icon_linkfailure))
                            .thumbnail(0.1f)
                            .into(ivLogo);
                } else {
                    Glide.with(RongXinApplicationContext.getContext())
                            .load(img)
                            .apply(new RequestOptions().dontAnimate()
                                    .placeholder(R.drawable.icon_linkfailure).error(R.drawable.icon_failedtoload))
                            .thumbnail(0.1f)
                            .into(ivLogo);
                }
            }
        } else if (msg.getMessageType() == UserData.messagType.TxtUrlMsg) {
            // An unparsed link message shows its raw text with the "parsing" tip while the fetch
            // runs.
            llLayout1.setVisibility(View.VISIBLE);
            llLayout2.setVisibility(View.GONE);
            url_state_tv.setText(RongXinApplicationContext.getContext().getResources().getString(R.string.str_url_parseing));
            url_state_tv.setVisibility(View.VISIBLE);
            view_devider.setVisibility(View.VISIBLE);
            String messageText;
            messageText = body.getMessage();
            getDescTextView().setText(messageText);
            // Every bind that reaches this point starts a new background fetch for the message.
            if (isShouldParseUrl(msg)) {
                Log.e("UrlParse", "链接解析中...");
                String url = messageText.trim();
                if (!(url.startsWith("http://") || url.startsWith("https://"))) {
                    url = "http://" + url;
                }
                startParseHtml(msg, url);
            }
        }

        BaseAdapter baseAdapter = MessagePageAble.getBaseAdapter();
        if (baseAdapter instanceof ChattingListAdapter) {
            ChattingListAdapter adapter = (ChattingListAdapter) baseAdapter;
            // Only the chatting adapter supplies a preview helper here; with other adapters the
            // text view keeps its previous listener.
            getDescTextView().setPreviewListener(adapter.getPreviewHelper());
        }
        // The tag holds the message, the fixed value 21 and the row position for the page-wide
        // click and long-click listeners.
        ViewHolderTag tag = ViewHolderTag.createTag(msg, 21, position);
        llContent.setTag(tag);
        llContent.setOnClickListener(MessagePageAble.getOnClickListener());
        llContent.setOnLongClickListener(MessagePageAble.getOnLongClickListener());
    }

    private boolean isShouldParseUrl(RXMessage msg) {
        // True for every status except SENDING and FAILED.
        return (msg.getMsgStatus() != ECMessage.MessageStatus.SENDING && msg.getMsgStatus() != ECMessage.MessageStatus.FAILED);
    }

    private void startParseHtml(final RXMessage msg, final String txtUrl) {
        // The fetch is blocking network work, so it runs on a worker thread; doParseHtml posts its
        // results back to the UI thread itself.
        new ECHandlerHelper().postRunnOnThead(new Runnable() {
            @Override
            public void run() {
                doParseHtml(msg, txtUrl);
            }
        });
    }

    /**
     * Blocks on the network for up to the timeout, so it must not be called on the UI thread. Its
     * only output is the user data written to msg and saved on the UI thread, whether the fetch
     * succeeds or fails.
     */
    public void doParseHtml(final RXMessage msg, String txtUrl) {
        final String mRawUrl = txtUrl;
        String strOriginalUrl = "";
        String mCdnUrl = "";
        String mDesc = "";

        boolean bIsPowerWord = false;
        //对留言地址进行处理
        if (mRawUrl.contains("/pn/msgComment/vComPage/") && !mRawUrl.contains("notsent")) {
            // The matching segment is swapped, everything after the last slash is dropped, and the
            // user id plus a query with the current time are appended. For example,
            // ".../pn/msgComment/vComPage/abc" becomes
            // ".../pn/vMsgContent/<userId>?vType=android&time=<millis>".
            strOriginalUrl = mRawUrl.replace("/msgComment/vComPage", "/vMsgContent");
            int nPos = strOriginalUrl.lastIndexOf("/");
            String urlTemp = strOriginalUrl.substring(0, nPos + 1);
            urlTemp = urlTemp + AppMgr.getUserId() + "?vType=android&time="
                    + System.currentTimeMillis();
            strOriginalUrl = urlTemp;
            bIsPowerWord = true;
        }

        // strOriginalUrl stays "" unless it was rewritten above, so the rewritten URL is requested
        // only for comment pages.
        String requestUrl = strOriginalUrl.length() > 1 ? strOriginalUrl : mRawUrl;

        try {
            // Uses a fixed desktop-browser user agent and a 10-second timeout. Connection, HTTP
            // and parse errors all fall into the catch below, which records a failure.
            Document doc = Jsoup.connect(requestUrl).userAgent("Mozilla/5.0 (Windows NT 6.1; WOW64) AppleWebKit/537.31 (KHTML, like Gecko) Chrome/26.0.1410.64 Safari/537.31").timeout(10000).get();
            if (doc != null) {
                Elements all_link = doc.getElementsByTag("meta");
                Elements elementsByClass = doc.select("div.art_content");
                String imgSrc = "";
                if (doc.getElementsByTag("img").first() != null) {
                    imgSrc = doc.getElementsByTag("img").first().attr("src");
                    LogUtil.d("BaseWebView---img---" + doc.getElementsByTag("img").first());
                    LogUtil.d("BaseWebView---" + imgSrc);
                }
                if (imgSrc.startsWith("http:") || imgSrc.startsWith("https:")) {
                    mCdnUrl = imgSrc;
                } else if (imgSrc.startsWith("//")) {
                    mCdnUrl = "http:" + imgSrc;
                }

                // The description comes from the p text in the first div.art_content. If that is
                // empty, it comes from the content of the first meta whose name is "description",
                // compared case-insensitively.
                if (elementsByClass != null) {
                    for (Element link : elementsByClass) {
                        if (TextUtil.isEmpty(mDesc)) {
                            mDesc += link.getElementsByTag("p").text();
                            break;
                        }
                    }
                }

                if (all_link != null) {
                    for (Element link : all_link) {
                        if (TextUtil.isEmpty(mDesc)) {
                            String name = "";
                            if (link.hasAttr("name")) {
                                name = link.attr("name");
                                if (name.toLowerCase().equals("description")) {
                                    mDesc = link.attr("content");
                                    break;
                                }
                            }
                        }
                    }
                }
            }

            // Text of the title elements in the head, or an empty string when there are none.
            String title = doc.head().getElementsByTag("title").text();

            // Copied into final locals so the UI-thread runnable can capture them.
            final String finalMDesc = mDesc;
            final String finalMCdnUrl = mCdnUrl;
            final boolean finalIsCommentPage = bIsPowerWord;
            final String finalOriginalUrl = strOriginalUrl;
            ECHandlerHelper.postRunnOnUI(new Runnable() {
                @Override
                public void run() {
                    Log.e("UrlParse", "title:" + title + ",finalMDesc:" + finalMDesc + ",finalMCdnUrl:" + finalMCdnUrl);
                    // Starts from the message's existing user data when there is any, appends the
                    // parsed fields, and serialises the result with create().
                    UserData userData = UserData.getInstance();
                    if (msg.getUserData() != null) {
                        userData.setUserData(msg.getUserData());
                    }
                    userData.appendUserData("sMsgType", "27");
                    userData.appendUserData("title", title);
                    // With no description found, the URL shown on the card is used instead: the
                    // rewritten one for comment pages, otherwise the raw one.
                    userData.appendUserData("desc", TextUtil.isEmpty(finalMDesc) ? (finalIsCommentPage ? finalOriginalUrl : mRawUrl) : finalMDesc);
                    userData.appendUserData("img", finalMCdnUrl);
                    userData.appendUserData("url", finalIsCommentPage ? finalOriginalUrl : mRawUrl);
                    // A sendState of "1", with sMsgType fixed at "27", makes the next bind show
                    // the preview card.
                    userData.appendUserData("sendState", "1");
                    String finalUserData = userData.create();
                    msg.setUserData(finalUserData);
                    DBECMessageTools.getInstance().update(msg);
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
            Log.e("UrlParse", "链接解析异常：" + ex.getMessage());
            ECHandlerHelper.postRunnOnUI(new Runnable() {
                @Override
                public void run() {
                    UserData userData = UserData.getInstance();
                    if (msg.getUserData() != null) {
                        userData.setUserData(msg.getUserData());
                    }
                    userData.appendUserData("sMsgType", "27");
                    userData.appendUserData("sendState", "0");
                    String finalUserData = userData.create();
                    msg.setUserData(finalUserData);
                    DBECMessageTools.getInstance().update(msg);
                }
            });
        }
    }
}
