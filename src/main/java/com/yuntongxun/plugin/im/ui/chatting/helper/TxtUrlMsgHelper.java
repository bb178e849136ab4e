/*
 * Turns a message that carries a URL into a link-preview message, then sends it. `startParseHtml`
 * moves the work onto a worker thread. `doParseHtml` fetches the page with Jsoup and extracts the
 * title, the first image, and a short description. It then writes these into the message's user
 * data on the UI thread and passes the message to `IMChattingHelper.sendTxtUrlMessage`. If the
 * fetch or parse throws, the message is still sent, with `sendState` "0" and no preview fields.
 */
package com.yuntongxun.plugin.im.ui.chatting.helper;

import android.util.Log;

import com.yuntongxun.ecsdk.platformtools.ECHandlerHelper;
import com.yuntongxun.plugin.common.AppMgr;
import com.yuntongxun.plugin.common.common.utils.LogUtil;
import com.yuntongxun.plugin.common.common.utils.TextUtil;
import com.yuntongxun.plugin.common.common.utils.UserData;
import com.yuntongxun.plugin.greendao3.dao.imdao.bean.RXMessage;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class TxtUrlMsgHelper {

        /**
         * Returns at once. The fetch, parse and send all happen later, on the thread used by
         * `postRunnOnThead`.
         */
        public static void startParseHtml(final RXMessage msg, final String txtUrl) {
        ECHandlerHelper mHandlerHelp = new ECHandlerHelper();
        mHandlerHelp.postRunnOnThead(new Runnable() {
            @Override
            public void run() {
                doParseHtml(msg, txtUrl);
            }
        });
    }

    /**
     * Must run off the UI thread because `Jsoup.connect(...).get()` blocks for up to the 10-second
     * timeout.
     */
    private static void doParseHtml(final RXMessage msg,final String mRawUrl) {
        Document document;
        final boolean isCommentPage;
        String originalUrl = "";
        String urlPrefix = "/pn/msgComment/vComPage/";
        // Comment-page links are rewritten to the content page for the current user, except when
        // they contain "notsent". For example, `/pn/msgComment/vComPage/abc/123` becomes
        // `/pn/vMsgContent/abc/` + userId + `?vType=android&time=<current millis>`.
        if(mRawUrl.contains(urlPrefix) && !mRawUrl.contains("notsent")){
            isCommentPage = true;
            String tmp = mRawUrl.replace("/msgComment/vComPage", "/vMsgContent");
            // Drops the last path segment but keeps the trailing slash, so the user id replaces
            // that segment.
            tmp = tmp.substring(0, tmp.lastIndexOf("/") + 1);
            String userId = AppMgr.getUserId();
            long currentTime = System.currentTimeMillis();
            originalUrl = tmp + userId + "?vType=android&time=" + currentTime;
        }else{
            isCommentPage = false;
        }
        String mCdnUrl = "";
        String mDesc = "";
        Elements meta = null;
        Elements div = null;
        String url = "";
        if(isCommentPage){
            url = originalUrl;
        }else{
            url = mRawUrl;
        }
        try {
            // Any network error, HTTP error status or timeout thrown here skips straight to the
            // catch block, which sends the message without preview data.
            document = Jsoup.connect(url).userAgent("Mozilla/5.0 (Windows NT 6.1; WOW64) AppleWebKit/537.31 (KHTML, like Gecko) Chrome/26.0.1410.64 Safari/537.31")
                        .timeout(10000) // 10 second
                        .get();
            if (document != null) {
                meta = document.getElementsByTag("meta");
                div = document.select("div.art_content");
                //解析图片
                String id = "";
                Elements img = document.getElementsByTag("img");
                // Only the first `img` tag is used.
                if(img.first() != null){
                    id = document.getElementsByTag("img").first().attr("src");
                    LogUtil.d("BaseWebView---img---" + document.getElementsByTag("img").first());
                    LogUtil.d("BaseWebView---" + id);
                }
                if (id.startsWith("http:") || id.startsWith("https:")) {
                    mCdnUrl = id;
                }else if (id.startsWith("//")) {
                    mCdnUrl = "http:" + id;
                }
                
                //解析正文（取第一个正文块）
                if (div != null) {
                    // Takes the paragraph text of only the first `div.art_content` block; the
                    // `break` stops after one.
                    for (Element dd : div) {
                        mDesc += dd.getElementsByTag("p").text();
                        break;
                    }
                }
                
                // 解析概要
                if (meta != null) {
                    for (Element mt : meta) {
                        // The meta description is used only when no article text was found. The
                        // attribute name is matched case-insensitively.
                        if (TextUtil.isEmpty(mDesc) && mt.hasAttr("name") && mt.attr("name").toLowerCase().equals("description")) {
                            mDesc = mt.attr("content");
                            break;
                        }
                    }
                }
            }
            final String title = document.head().getElementsByTag("title").text();
            final String finalMDesc = mDesc;
            final String finalMCdnUrl = mCdnUrl;
            final String finalOriginalUrl = originalUrl;
            // User data is built and the message is sent on the UI thread, using the final copies
            // captured above.
            ECHandlerHelper.postRunnOnUI(new Runnable() {
                @Override
                public void run() {
                    Log.e("TxtUrlMsg", "title:" + title + "," + "finalMDesc:" + finalMDesc + "," + "finalMCdnUrl:" + finalMCdnUrl);
                    UserData instance = UserData.getInstance();
                    if (msg.getUserData() != null){
                        instance.setUserData(msg.getUserData());
                    }
                    // Message subtype "27" and `sendState` "1" mark a successfully parsed link.
                    instance.appendUserData("sMsgType", "27");
                    instance.appendUserData("title", title);
                    // With no description, the description falls back to the same URL that is
                    // stored under "url".
                    if(TextUtil.isEmpty(finalMDesc)){
                        //如果为空拼接原评论页链接
                        String desc = isCommentPage?finalOriginalUrl:mRawUrl;
                        instance.appendUserData("desc", desc);
                    }else{
                        instance.appendUserData("desc", finalMDesc);
                    }
                    instance.appendUserData("img", finalMCdnUrl);
                    //如果是评论页链接、url=评论页链接
                    String url = isCommentPage?finalOriginalUrl:mRawUrl;
                    instance.appendUserData("url", url);
                    instance.appendUserData("sendState", "1");
                    String userData = instance.create();
                    msg.setUserData(userData);
                    IMChattingHelper.getInstance().sendTxtUrlMessage(msg);
                }
            });
            
        } catch (Exception e) {
            e.printStackTrace();
            // On failure, only `sMsgType` and `sendState` "0" are appended to the existing user
            // data; title, description, image and url are left out.
            ECHandlerHelper.postRunnOnUI(new Runnable() {
                @Override
                public void run() {
                    UserData instance = UserData.getInstance();
                    if (msg.getUserData() != null){
                        instance.setUserData(msg.getUserData());
                    }
                    instance.appendUserData("sMsgType", "27");
                    instance.appendUserData("sendState", "0");
                    String userData = instance.create();
                    msg.setUserData(userData);
                    IMChattingHelper.getInstance().sendTxtUrlMessage(msg);
                }
            });
        }
    }
    
}
