package immore;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.yuntongxun.ecsdk.ECMessage;
import com.yuntongxun.plugin.im.ui.chatting.ImPeer;

import org.json.JSONObject;
import org.robolectric.shadows.ShadowDialog;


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
        return ImPeer.upload(ImMoreSupport.BASE, name, bytes);
    }

    /** Sends the message from one account to another; answers its message id. */
    static String send(String from, String to, ECMessage msg) throws Exception {
        return new ImPeer(ImMoreSupport.BASE, from).send(to, msg);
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

    /** The phone's media store holds this one photo of the camera album, and the app may read it. */
    static void cameraAlbum(java.io.File photo) {
        org.robolectric.shadows.ShadowContentResolver.registerProviderInternal(android.provider.MediaStore.AUTHORITY, new android.content.ContentProvider() {
            @Override public boolean onCreate() { return true; }
            @Override public android.database.Cursor query(android.net.Uri uri, String[] projection, String selection, String[] args, String order) {
                android.database.MatrixCursor c = new android.database.MatrixCursor(projection);
                if (uri.equals(android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI)) {
                    c.addRow(new Object[]{1, 7, "Camera", photo.getAbsolutePath(), System.currentTimeMillis()});
                }
                return c;
            }
            @Override public String getType(android.net.Uri uri) { return null; }
            @Override public android.net.Uri insert(android.net.Uri uri, android.content.ContentValues values) { return null; }
            @Override public int delete(android.net.Uri uri, String selection, String[] args) { return 0; }
            @Override public int update(android.net.Uri uri, android.content.ContentValues values, String selection, String[] args) { return 0; }
        });
        org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    /** The first view of the tree with exactly this text. */
    static View withText(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = withText(((ViewGroup) v).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The first grid of the tree. */
    static android.widget.GridView grid(View v) {
        if (v instanceof android.widget.GridView) return (android.widget.GridView) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                android.widget.GridView g = grid(((ViewGroup) v).getChildAt(i));
                if (g != null) return g;
            }
        }
        return null;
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
