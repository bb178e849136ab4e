package immore;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.yuntongxun.ecsdk.ECMessage;

import org.json.JSONObject;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * What the IM media, location, link and multi-device tests share beyond ImMoreSupport: files put
 * on the IM relay as another phone uploads them, messages of any kind sent by other accounts, and
 * the buttons and texts of the plug-in's dialogs.
 */
final class MediaSupport {

    private MediaSupport() {
    }

    /** Uploads bytes to the IM relay as another phone does; answers the file's address. */
    static String upload(String name, byte[] bytes) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(ImMoreSupport.BASE + "/ecsdk/upload?name="
                + URLEncoder.encode(name, "UTF-8")).openConnection();
        c.setDoOutput(true);
        c.setRequestMethod("POST");
        try (OutputStream os = c.getOutputStream()) {
            os.write(bytes);
        }
        try (InputStream in = c.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
            return new JSONObject(out.toString("UTF-8")).getString("url");
        }
    }

    /** Sends the message from one account to another; answers its message id. */
    static String send(String from, String to, ECMessage msg) throws Exception {
        String msgId = from + "-" + System.nanoTime();
        msg.setMsgId(msgId);
        msg.setFrom(from);
        msg.setTo(to);
        msg.setSessionId(to);
        msg.setMsgTime(System.currentTimeMillis());
        ImMoreSupport.relay("login", new JSONObject().put("account", from));
        JSONObject answer = ImMoreSupport.relay("send", new JSONObject().put("account", from)
                .put("message", new JSONObject(msg.toString())));
        if (answer.optInt("code") != 200) throw new IllegalStateException("send failed: " + answer);
        return msgId;
    }

    /** Every message the IM relay has passed on, as the relay keeps them. */
    static String relayMessages() {
        StringBuilder all = new StringBuilder();
        java.util.Map<?, ?> messages = org.robolectric.util.ReflectionHelpers.getStaticField(server.ImRelay.class, "MESSAGES");
        synchronized (org.robolectric.util.ReflectionHelpers.getStaticField(server.ImRelay.class, "LOCK")) {
            for (Object m : messages.values()) all.append(String.valueOf((Object) org.robolectric.util.ReflectionHelpers.getField(m, "message"))).append('\n');
        }
        return all.toString();
    }

    /** The events the relay holds for the account, from the start. */
    static String events(String account) throws Exception {
        return ImMoreSupport.relay("poll", new JSONObject().put("account", account).put("after", 0).put("wait", false)).toString();
    }

    /** Opens the chat with the peer as the host does and taps its newest message (the given view of its row), as the user does. */
    static com.yuntongxun.plugin.im.ui.chatting.ChattingActivity tapNewest(android.app.Activity home, String peer, int clickArea) {
        com.yuntongxun.plugin.im.manager.IMPluginManager.getManager().startSingChat(home, peer);
        com.yuntongxun.plugin.im.ui.chatting.ChattingActivity chat = ImMoreSupport.open(
                com.yuntongxun.plugin.im.ui.chatting.ChattingActivity.class, org.robolectric.Shadows.shadowOf(home).getNextStartedActivity());
        ImMoreSupport.idle();
        android.widget.ListView list = ((com.yuntongxun.plugin.im.ui.chatting.fragment.ChattingFragment) chat.getSupportFragmentManager()
                .findFragmentById(com.yuntongxun.plugin.im.R.id.ccp_root_view)).getListView();
        list.getChildAt(list.getChildCount() - 1).findViewById(clickArea).performClick();
        return chat;
    }

    /** Whether a view of the tree shows exactly this text. */
    static boolean shows(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText()) && v.isShown()) return true;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (shows(((ViewGroup) v).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    static String texts(View v) {
        if (v instanceof TextView) return "[" + ((TextView) v).getText() + "|" + v.isShown() + "]";
        StringBuilder b = new StringBuilder();
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) b.append(texts(((ViewGroup) v).getChildAt(i)));
        }
        return b.toString();
    }

    /** The dialog shown last, after checking it shows the text. */
    static Dialog dialogShowing(String text) {
        Dialog d = ShadowDialog.getLatestDialog();
        if (d == null || !d.isShowing() || !shows(d.getWindow().getDecorView(), text)) {
            throw new AssertionError("no dialog showing " + text + ": " + (d == null ? null : d.getClass() + " " + d.isShowing() + " " + texts(d.getWindow().getDecorView())));
        }
        return d;
    }
}
