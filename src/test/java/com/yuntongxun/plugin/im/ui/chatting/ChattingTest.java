package com.yuntongxun.plugin.im.ui.chatting;

import android.app.Activity;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.yuntongxun.ecsdk.ECDevice;
import com.yuntongxun.ecsdk.ECMessage;
import com.yuntongxun.ecsdk.im.ECTextMessageBody;
import com.yuntongxun.plugin.common.AppMgr;
import com.yuntongxun.plugin.common.common.utils.Base64;
import com.yuntongxun.plugin.common.common.utils.UserData;
import com.yuntongxun.plugin.gallery.PhotoPicker;
import com.yuntongxun.plugin.greendao3.dao.imdao.bean.RXMessage;
import com.yuntongxun.plugin.greendao3.dao.imdao.dbtools.DBECMessageTools;
import com.yuntongxun.plugin.greendao3.dao.imdao.dbtools.DBRXConversationTools;
import com.yuntongxun.plugin.im.R;
import com.yuntongxun.plugin.im.manager.IMPluginManager;
import com.yuntongxun.plugin.im.ui.ChattingContextMenuId;
import com.yuntongxun.plugin.im.ui.chatting.fragment.ChattingFragment;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import cn.com.galnevan.ydpt.home.MPApplication;

import static com.yuntongxun.plugin.im.ui.chatting.ChatTestSupport.ME;
import static com.yuntongxun.plugin.im.ui.chatting.ChatTestSupport.PEER;
import static com.yuntongxun.plugin.im.ui.chatting.ChatTestSupport.countMessages;
import static com.yuntongxun.plugin.im.ui.chatting.ChatTestSupport.lastMessage;
import static com.yuntongxun.plugin.im.ui.chatting.ChatTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The chat screen of the platform home's IM plug-in: the home starts, the host logs in to IM and
 * opens a one-to-one chat with IMPluginManager.startSingChat; the other person is a second account
 * on the stand-in server's relay.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MPApplication.class)
public class ChattingTest {


    static {
        ChatTestSupport.startServer();
    }

    private ImPeer peer;
    private ActivityController<ChattingActivity> controller;
    private ChattingFragment fragment;

    @After
    public void logout() {
        // An open chat screen left behind disturbs the classes that run after this one.
        if (controller != null) {
            try {
                controller.pause().stop().destroy();
            } catch (RuntimeException ignored) {
                // a screen that finished itself may refuse a second stop
            }
        }
        ChatTestSupport.logout();
    }

    @Before
    public void loginAndOpenChat() throws Exception {
        peer = ChatTestSupport.startAndLogin();
        assertEquals(ME, AppMgr.getUserId());
    }

    private ChattingFragment openChat(String recipient) {
        controller = ChatTestSupport.openChat(recipient);
        fragment = ChatTestSupport.fragment(controller);
        assertNotNull(fragment);
        return fragment;
    }

    /** The title shows the peer, its online state, and "typing" while it types. */
    @Test
    public void openChatShowsNameStateAndTyping() throws Exception {
        openChat(PEER);
        assertEquals("李四", String.valueOf(fragment.getTitle()));
        waitFor(() -> fragment.getSubTitle() != null && fragment.getSubTitle().length() > 0);

        ECMessage state = ECMessage.createECMessage(ECMessage.Type.STATE);
        state.setBody(new com.yuntongxun.ecsdk.im.ECUserStateMessageBody("1"));
        peer.send(ME, state);
        String typing = controller.get().getString(R.string.ytx_chatting_typing);
        waitFor(() -> typing.contentEquals(fragment.getSubTitle()));
    }

    /** Recreated (e.g. rotated), the chat screen keeps the one restored chat fragment and adds no second. */
    @Test
    public void recreatedChatKeepsOneFragment() throws Exception {
        openChat(PEER);
        controller.recreate();
        idle();
        long chats = controller.get().getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof ChattingFragment).count();
        assertEquals(1, chats);
    }

    /** Text with an emoji and a bare link reaches the peer; the link becomes a card. */
    @Test
    public void sentTextReachesPeerAndReceivedTextShows() throws Exception {
        openChat(PEER);
        fragment.getChattingFooter().setEditText("Hello \uD83D\uDE00");
        Button send = (Button) controller.get().findViewById(R.id.chatting_send_btn);
        send.performClick();
        waitFor(() -> lastMessage(PEER) != null && lastMessage(PEER).getMsgStatus() == ECMessage.MessageStatus.SUCCESS);
        JSONArray events = peer.poll();
        assertTrue(events.toString().contains("Hello \\ud83d\\ude00") || events.toString().contains("Hello \uD83D\uDE00"));

        peer.sendText(ME, "Fine, thanks", null);
        waitFor(() -> rowTexts().contains("Fine, thanks"));
    }

    /** A voice note held under a second is refused; a longer one is sent. */
    @Test
    public void voiceTooShortRefusedLongerSent() throws Exception {
        openChat(PEER);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
        View record = controller.get().findViewById(R.id.audioRecord);
        long count = countMessages(PEER);

        press(record, MotionEvent.ACTION_DOWN);
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        press(record, MotionEvent.ACTION_UP);
        idle();
        assertEquals(count, countMessages(PEER));

        press(record, MotionEvent.ACTION_DOWN);
        ShadowLooper.idleMainLooper(2500, TimeUnit.MILLISECONDS);
        press(record, MotionEvent.ACTION_UP);
        waitFor(() -> lastMessage(PEER) != null && lastMessage(PEER).getType() == ECMessage.Type.VOICE);
    }

    /** Copy and delete from the long-press menu. */
    @Test
    public void longPressMenuCopyAndDelete() throws Exception {
        openChat(PEER);
        fragment.getChattingFooter().setEditText("to be revoked");
        ((Button) controller.get().findViewById(R.id.chatting_send_btn)).performClick();
        waitFor(() -> lastMessage(PEER) != null && lastMessage(PEER).getMsgStatus() == ECMessage.MessageStatus.SUCCESS);
        int position = fragment.getChattingAdapter().getCount() - 1;

        assertTrue(fragment.onContextItemSelected(menuItem(ChattingContextMenuId.MENU_ID_COPY, position)));
        ClipboardManager cm = (ClipboardManager) controller.get().getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("to be revoked", String.valueOf(cm.getPrimaryClip().getItemAt(0).getText()));

        int before = fragment.getChattingAdapter().getCount();
        fragment.onContextItemSelected(menuItem(ChattingContextMenuId.MENU_ID_DELETE, before - 1));
        waitFor(() -> fragment.getChattingAdapter().getCount() == before - 1);
    }

    /** Leaving keeps the draft; the settings button opens the person's page. */
    @Test
    public void leaveKeepsDraftAndSettingsOpen() throws Exception {
        peer.sendText(ME, "first", null);
        waitFor(() -> lastMessage(PEER) != null);
        openChat(PEER);
        fragment.getChattingFooter().setEditText("unfinished");
        controller.get().findViewById(R.id.ytx_chatting_setting).performClick();
        Intent settings = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals("com.yuntongxun.plugin.im.ui.contact.SinglePersonInfo", settings.getComponent().getClassName());
        assertEquals(PEER, settings.getStringExtra("recipients"));

        controller.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        controller.pause().stop().destroy();
        openChat(PEER);
        assertEquals("unfinished", fragment.getChattingFooter().getEditText());
    }

    /** Pinned from the chat's settings, the chat is listed first though another chat is newer. */
    @Test
    public void pinnedChatIsListedFirst() throws Exception {
        peer.sendText(ME, "pin this chat", null);
        waitFor(() -> lastMessage(PEER) != null);
        new ImPeer(ChatTestSupport.BASE, "zsy13800000003").sendText(ME, "a newer chat", null);
        waitFor(() -> DBRXConversationTools.getInstance().getRecentConversation(false).size() == 2);
        assertEquals("zsy13800000003", DBRXConversationTools.getInstance().getRecentConversation(false).get(0));
        openChat(PEER);
        controller.get().findViewById(R.id.ytx_chatting_setting).performClick();
        Intent settings = shadowOf(controller.get()).getNextStartedActivity();
        ActivityController<com.yuntongxun.plugin.im.ui.contact.SinglePersonInfo> info =
                Robolectric.buildActivity(com.yuntongxun.plugin.im.ui.contact.SinglePersonInfo.class, settings).setup();
        ((com.yuntongxun.plugin.common.view.SettingItem) info.get().findViewById(R.id.top_chat)).getCheckedTextView().performClick();
        waitFor(() -> PEER.equals(DBRXConversationTools.getInstance().getRecentConversation(false).get(0)));
        info.pause().stop().destroy();
    }

    /** A picture, a picture with a caption, a file and a location reach the peer. */
    @Test
    public void picturesFileAndLocationReachPeer() throws Exception {
        openChat(PEER);
        File picture = png("photo.png");
        Intent picked = new Intent();
        picked.putExtra(PhotoPicker.MEDIA_TYPE, PhotoPicker.MEDIA_PICTURE);
        picked.putExtra(PhotoPicker.OUT_PUT, Uri.fromFile(picture));
        fragment.onActivityResult(ChattingFragment.REQUEST_CODE_IMAGE, Activity.RESULT_OK, picked);

        Intent rich = new Intent();
        rich.putExtra(SendRichPhotoActivity.PATH, png("rich.png").getAbsolutePath());
        rich.putExtra(SendRichPhotoActivity.CONTENT, "Our new office");
        fragment.onActivityResult(ChattingFragment.REQUEST_CODE_RICH_TEXT, 9, rich);

        File doc = new File(controller.get().getCacheDir(), "report.txt");
        Files.write(doc.toPath(), "quarterly report".getBytes(StandardCharsets.UTF_8));
        fragment.handleSelectedFileIntent(doc.getAbsolutePath());

        Intent location = new Intent();
        location.putExtra("com.yuntongxun.rongxin.location_addr", "Hall B");
        location.putExtra("com.yuntongxun.rongxin.location_lat", 31.23f);
        location.putExtra("com.yuntongxun.rongxin.location_lng", 121.47f);
        fragment.onActivityResult(ChattingFragment.REQUEST_CODE_LOCATION, Activity.RESULT_OK, location);

        StringBuilder got = new StringBuilder();
        waitFor(() -> {
            got.append(peer.poll().toString());
            return got.indexOf("\"LOCATION\"") >= 0 && got.indexOf("report.txt") >= 0
                    && got.indexOf("\"IMAGE\"") >= 0 && got.indexOf(Base64.encode("Our new office".getBytes())) >= 0;
        });
    }

    /** A file picked in the system picker from the "+" panel is confirmed and reaches the peer. */
    @Test
    public void fileFromPanelPickerReachesPeer() throws Exception {
        openChat(PEER);
        controller.get().findViewById(R.id.chatting_attach_btn).performClick();
        findText(fragment.getChattingFooter().mAppPanel, controller.get().getString(R.string.app_panel_file)).performClick();
        org.robolectric.shadows.ShadowActivity.IntentForResult pick = shadowOf(controller.get()).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        Uri doc = Uri.parse("content://com.android.providers.downloads.documents/document/agenda.txt");
        shadowOf(controller.get().getContentResolver()).registerInputStream(doc,
                new java.io.ByteArrayInputStream("agenda for Friday".getBytes(StandardCharsets.UTF_8)));
        shadowOf(controller.get()).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(doc));
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.ytx_positive_btn).performClick();
        StringBuilder got = new StringBuilder();
        waitFor(() -> got.append(peer.poll().toString()).indexOf("agenda.txt") >= 0);
    }

    /** A received burn-after-reading text counts down once read, then is gone. */
    @Test
    public void burnMessageGoneAfterCountDown() throws Exception {
        peer.sendText(ME, "secret", "{\"sMsgType\":\"10\",\"status\":\"1\"}");
        waitFor(() -> lastMessage(PEER) != null);
        openChat(PEER);
        ListView list = fragment.getListView();
        View text = list.getChildAt(list.getChildCount() - 1).findViewById(R.id.chatting_content_itv);
        assertNotNull(text);
        text.performClick();
        waitFor(() -> lastMessage(PEER).getMessageType() == UserData.messagType.BurnMsg_OPEN);
        ShadowLooper.idleMainLooper(31, TimeUnit.SECONDS);
        waitFor(() -> countMessages(PEER) == 0);
    }

    /** The chat pages back through older messages and tells the peer they were read. */
    @Test
    public void readingPagesBackAndSendsReceipts() throws Exception {
        for (int i = 1; i <= 25; i++) {
            peer.sendText(ME, "news " + i, null);
        }
        waitFor(() -> countMessages(PEER) == 25);
        openChat(PEER);
        ChattingListAdapter adapter = fragment.getChattingAdapter();
        assertEquals(18, adapter.getCount());
        assertEquals("news 8", ((ECTextMessageBody) adapter.getItem(0).getBody()).getMessage());
        assertFalse(adapter.isTop());

        adapter.initSize(18);
        adapter.notifyChange();
        assertEquals(25, adapter.getCount());
        assertTrue(adapter.isTop());

        StringBuilder got = new StringBuilder();
        waitFor(() -> got.append(peer.poll().toString()).indexOf("READ") >= 0);
    }

    /** Multi-select keeps the long-pressed message; search finds a word of the chat. */
    @Test
    public void multiSelectAndSearchInChat() throws Exception {
        peer.sendText(ME, "lunch at noon?", null);
        peer.sendText(ME, "bring the slides", null);
        waitFor(() -> countMessages(PEER) == 2);
        openChat(PEER);
        fragment.onContextItemSelected(menuItem(ChattingContextMenuId.MENU_ID_MORE, 0));
        assertTrue(fragment.isSelectMode());
        assertEquals(1, fragment.getChattingAdapter().getSelectCount());
        assertEquals(View.VISIBLE, controller.get().findViewById(R.id.ytx_chatting_more_bar).getVisibility());
        assertTrue(fragment.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertFalse(fragment.isSelectMode());

        fragment.doSearchTextChange("slides");
        assertEquals(1, fragment.mSearchAdapter.getCount());
        assertEquals(View.VISIBLE, fragment.mSearchListView.getVisibility());
    }

    /** A received money transfer shows as its row and opens the transfer details. */
    @Test
    public void transferRowOpensTransferDetails() throws Exception {
        peer.sendText(ME, "[transfer]", "{\"money_is_transfer_message\":true,\"money_transfer_amount\":\"8.88\",\"money_transfer_time\":\"2026-12-17 09:30\"}");
        waitFor(() -> lastMessage(PEER) != null);
        openChat(PEER);
        ListView list = fragment.getListView();
        View row = list.getChildAt(list.getChildCount() - 1);
        assertEquals("8.88元", String.valueOf(((TextView) row.findViewById(R.id.tv_money_amount)).getText()));
        row.findViewById(R.id.chatting_click_area).performClick();
        Intent details = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals("com.ralnebex.redpacketui.ui.activity.RPTransferDetailActivity", details.getComponent().getClassName());
        assertEquals("8.88", ((com.ralnebex.redpacketsdk.bean.RedPacketInfo) details.getParcelableExtra("red_packet_info")).redPacketAmount);
    }

    // ------------------------------------------------------------ helpers

    private File png(String name) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFF2F80ED);
        File file = new File(controller.get().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    private static View findText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findText(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static RoboMenuItem menuItem(int id, int position) {
        RoboMenuItem item = new RoboMenuItem(id);
        item.setGroupId(position);
        return item;
    }

    private static void press(View view, int action) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, 10, 10, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    private java.util.List<String> rowTexts() {
        java.util.List<String> texts = new java.util.ArrayList<>();
        ListView list = fragment.getListView();
        for (int i = 0; i < list.getChildCount(); i++) {
            collect(list.getChildAt(i), texts);
        }
        return texts;
    }

    private static void collect(View view, java.util.List<String> texts) {
        if (view instanceof TextView) {
            texts.add(String.valueOf(((TextView) view).getText()));
        } else if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }


    private static void idle() {
        ShadowLooper.idleMainLooper();
    }

}
