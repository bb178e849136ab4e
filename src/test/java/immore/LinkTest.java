package immore;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;

import com.yuntongxun.ecsdk.ECMessage;
import com.yuntongxun.ecsdk.im.ECPreviewMessageBody;
import com.yuntongxun.plugin.common.view.webview.BaseWebViewUI;
import com.yuntongxun.plugin.common.view.webview.RongXinWebViewUI;
import com.yuntongxun.plugin.greendao3.dao.imdao.dbtools.DBECMessageTools;
import com.yuntongxun.plugin.im.R;
import com.yuntongxun.plugin.im.ui.chatting.ChattingActivity;
import com.yuntongxun.plugin.linkshare.activity.ShareUrlActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.net.URL;

import cn.com.galnevan.ydpt.home.MPApplication;
import cn.com.galnevan.ydpt.home.action.HomeReactAction;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A link card received in a chat opens its page in the plug-in's web view; the share-a-link
 * screen reads a typed address's page and fills the card's title and description. An approval
 * message opens the approval server's page for the signed-in user, and the page loads it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MPApplication.class)
public class LinkTest {

    private static final String LISI = "zsy1011";
    private static final String PAGE = ImMoreSupport.BASE + "/imchat/page/news.html";

    private HomeReactAction home;

    @After
    public void close() {
        ImMoreSupport.closeAll();
    }

    @Before
    public void login() throws Exception {
        home = ImMoreSupport.startHomeAndLogin();
    }

    private static WebView webView(View v) {
        if (v instanceof WebView) return (WebView) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                WebView w = webView(((ViewGroup) v).getChildAt(i));
                if (w != null) return w;
            }
        }
        return null;
    }

    @Test
    public void linkCardOpensItsPageInTheWebView() throws Exception {
        ECMessage msg = ECMessage.createECMessage(ECMessage.Type.RICH_TEXT);
        ECPreviewMessageBody body = new ECPreviewMessageBody();
        body.setUrl(PAGE);
        body.setTitle("Quarterly meeting moved to Friday");
        msg.setBody(body);
        String msgId = MediaSupport.send(LISI, "zsy1001", msg);
        ImMoreSupport.waitFor(() -> DBECMessageTools.getInstance().getECMessage(msgId) != null);

        ChattingActivity chat = MediaSupport.tapNewest(home, LISI, R.id.chatting_click_area);
        Intent open = shadowOf(chat).getNextStartedActivity();
        assertEquals(RongXinWebViewUI.class.getName(), open.getComponent().getClassName());
        assertEquals(PAGE, open.getStringExtra(BaseWebViewUI.EXTRA_RAW_URL));
        RongXinWebViewUI web = ImMoreSupport.open(RongXinWebViewUI.class, open);
        assertEquals(PAGE, shadowOf(webView(web.getWindow().getDecorView())).getLastLoadedUrl());
    }

    @Test
    public void approvalMessageOpensTheApprovalPage() throws Exception {
        com.yuntongxun.plugin.common.common.utils.UserData data = com.yuntongxun.plugin.common.common.utils.UserData.getInstance();
        data.clear();
        String userData = data.appendUserData("IM_Mode", "APRV").appendUserData("APRV_ID", "LV-2027-17").create();
        msgText("Leave request: 2 days", userData);
        ChattingActivity chat = MediaSupport.tapNewest(home, LISI, R.id.approve_row);
        Intent open = shadowOf(chat).getNextStartedActivity();
        assertEquals(com.yuntongxun.plugin.im.ui.approve.ApproveWebUI.class.getName(), open.getComponent().getClassName());
        assertEquals("LV-2027-17", open.getStringExtra("extra_id"));
        String url = open.getStringExtra(BaseWebViewUI.EXTRA_RAW_URL);
        // The approval server of the setting, the user's id and password MD5 (from the hall login).
        assertEquals(ImMoreSupport.BASE + "/public/checkUser/u/zsy1001/p/" + cn.com.galnevan.utils.MD5.encode(
                cn.com.galnevan.ydpt.home.HomeTestSupport.PASSWORD) + "/LV-2027-17", url);
        try (java.util.Scanner in = new java.util.Scanner(new URL(url).openStream(), "UTF-8")) {
            assertTrue(in.useDelimiter("\\A").next().contains("<title>Approval LV-2027-17</title>"));
        }
        com.yuntongxun.plugin.im.ui.approve.ApproveWebUI page = ImMoreSupport.open(com.yuntongxun.plugin.im.ui.approve.ApproveWebUI.class, open);
        assertTrue(!page.isFinishing());
        // The page loads the approval address (the host's mini-app listener leaves it as it is).
        assertEquals(url, shadowOf(webView(page.getWindow().getDecorView())).getLastLoadedUrl());
    }

    private void msgText(String text, String userData) throws Exception {
        ECMessage msg = ECMessage.createECMessage(ECMessage.Type.TXT);
        msg.setBody(new com.yuntongxun.ecsdk.im.ECTextMessageBody(text));
        msg.setUserData(userData);
        String msgId = MediaSupport.send(LISI, "zsy1001", msg);
        ImMoreSupport.waitFor(() -> DBECMessageTools.getInstance().getECMessage(msgId) != null);
    }

    @Test
    public void shareScreenReadsTheTypedPage() throws Exception {
        ShareUrlActivity share = ImMoreSupport.open(ShareUrlActivity.class, new Intent(RuntimeEnvironment.getApplication(), ShareUrlActivity.class));
        ((EditText) share.findViewById(R.id.url_et)).setText(new URL(PAGE).getAuthority() + "/imchat/page/news.html");
        share.findViewById(R.id.getInfoBtn).performClick();
        ImMoreSupport.waitFor(() -> share.findViewById(R.id.scan).getVisibility() == View.VISIBLE);
        // The description is the page's, cut to 30 characters; with no title from the web view it is the title too.
        assertEquals("The all-hands meeting of the t", ((EditText) share.findViewById(R.id.url_description)).getText().toString());
        assertEquals("The all-hands meeting of the t", ((EditText) share.findViewById(R.id.url_title)).getText().toString());
        assertEquals(PAGE, shadowOf(webView(share.getWindow().getDecorView())).getLastLoadedUrl());
    }
}
