package com.yuntongxun.plugin.im.ui.chatting;

import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.yuntongxun.ecsdk.ECMessage;
import com.yuntongxun.ecsdk.im.ECFileMessageBody;
import com.yuntongxun.ecsdk.im.ECImageMessageBody;
import com.yuntongxun.ecsdk.im.ECLocationMessageBody;
import com.yuntongxun.ecsdk.im.ECVideoMessageBody;
import com.yuntongxun.ecsdk.im.ECVoiceMessageBody;
import com.yuntongxun.plugin.common.common.utils.MediaPlayTools;
import com.yuntongxun.plugin.greendao3.dao.imdao.bean.RXMessage;
import com.yuntongxun.plugin.greendao3.dao.imdao.dbtools.DBECMessageTools;
import com.yuntongxun.plugin.im.R;
import com.yuntongxun.plugin.im.ui.chatting.fragment.ChattingFragment;
import com.yuntongxun.plugin.im.ui.chatting.model.ViewHolderTag;
import com.yuntongxun.plugin.im.ui.file.FileDownLoadActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import cn.com.galnevan.ydpt.home.MPApplication;

import static com.yuntongxun.plugin.im.ui.chatting.ChatTestSupport.ME;
import static com.yuntongxun.plugin.im.ui.chatting.ChatTestSupport.PEER;
import static com.yuntongxun.plugin.im.ui.chatting.ChatTestSupport.countMessages;
import static com.yuntongxun.plugin.im.ui.chatting.ChatTestSupport.lastMessage;
import static com.yuntongxun.plugin.im.ui.chatting.ChatTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Media in a one-to-one chat: a received voice note plays, a short video goes out, and received
 * pictures, videos, files and locations open their screens when tapped (a file's page downloads it).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MPApplication.class)
public class ChattingMediaTest {

    static {
        ChatTestSupport.startServer();
    }

    private ImPeer peer;
    private final List<ActivityController<?>> open = new ArrayList<>();

    @Before
    public void login() throws Exception {
        peer = ChatTestSupport.startAndLogin();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
    }

    @After
    public void logout() {
        MediaPlayTools.getInstance().stop();
        MediaPlayTools.getInstance().mVoicePosition = -1;
        for (int i = open.size() - 1; i >= 0; i--) {
            try {
                open.get(i).pause().stop().destroy();
            } catch (RuntimeException ignored) {
                // a screen that finished itself may refuse a second stop
            }
        }
        ChatTestSupport.logout();
    }

    private ChattingFragment openChat() {
        ActivityController<ChattingActivity> c = ChatTestSupport.openChat(PEER);
        open.add(c);
        return ChatTestSupport.fragment(c);
    }

    private String sendFile(ECMessage.Type type, ECFileMessageBody body, String name, byte[] data) throws Exception {
        body.setFileName(name);
        body.setRemoteUrl(peer.upload(name, data));
        body.setLength(data.length);
        ECMessage msg = ECMessage.createECMessage(type);
        msg.setBody(body);
        return peer.send(ME, msg);
    }

    /** Taps the part of the row at this position that carries the click of the given kind. */
    private static void tap(ChattingFragment fragment, int position, int kind) {
        View row = fragment.getChattingAdapter().getView(position, null, fragment.getListView());
        View target = find(row, kind);
        assertNotNull("no tap target of kind " + kind, target);
        target.performClick();
    }

    private static View find(View view, int kind) {
        if (view.getTag() instanceof ViewHolderTag && ((ViewHolderTag) view.getTag()).type == kind && view.hasOnClickListeners()) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), kind);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** A received voice note plays when tapped, and the peer learns it was heard. */
    @Test
    public void receivedVoicePlaysWhenTapped() throws Exception {
        String id = sendFile(ECMessage.Type.VOICE, new ECVoiceMessageBody(new File("hello.amr"), 2), "hello.amr", "#!AMR\n voice".getBytes(StandardCharsets.UTF_8));
        waitFor(() -> lastMessage(PEER) != null && new File(((ECFileMessageBody) lastMessage(PEER).getBody()).getLocalUrl()).length() > 0);
        String path = ((ECFileMessageBody) lastMessage(PEER).getBody()).getLocalUrl();
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(2000, 0));
        ChattingFragment fragment = openChat();
        tap(fragment, 0, 2);
        assertTrue(MediaPlayTools.getInstance().isPlaying());
        assertEquals(ECMessage.MessageStatus.READ, DBECMessageTools.getInstance().getECMessage(id).getMsgStatus());
        StringBuilder got = new StringBuilder();
        waitFor(() -> got.append(peer.poll().toString()).indexOf("READ") >= 0);
    }

    /** A short video chosen in the chat reaches the peer as a video. */
    @Test
    public void shortVideoReachesPeer() throws Exception {
        ChattingFragment fragment = openChat();
        File clip = new File(fragment.getActivity().getCacheDir(), "clip.mp4");
        Files.write(clip.toPath(), new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p', 'm', 'p', '4', '2'});
        fragment.handleSelectedFileIntent(clip.getAbsolutePath());
        StringBuilder got = new StringBuilder();
        waitFor(() -> got.append(peer.poll().toString()).indexOf("clip.mp4") >= 0);
        assertTrue(got.toString(), got.indexOf("\"VIDEO\"") >= 0);
        assertEquals(ECMessage.Type.VIDEO, lastMessage(PEER).getType());
    }

    /** A received picture opens full screen, a video its player, a location the map. */
    @Test
    public void receivedPictureVideoAndLocationOpenTheirScreens() throws Exception {
        String picture = sendFile(ECMessage.Type.IMAGE, new ECImageMessageBody(), "view.png", png());
        String video = sendFile(ECMessage.Type.VIDEO, new ECVideoMessageBody(), "walk.mp4", new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p'});
        ECMessage location = ECMessage.createECMessage(ECMessage.Type.LOCATION);
        ECLocationMessageBody where = new ECLocationMessageBody(31.23, 121.47);
        where.setTitle("Hall B");
        location.setBody(where);
        peer.send(ME, location);
        waitFor(() -> countMessages(PEER) == 3);
        ChattingFragment fragment = openChat();

        tap(fragment, 0, 3);
        Intent gallery = shadowOf(fragment.getActivity()).getNextStartedActivity();
        assertEquals(ECImageGalleryPagerActivity2.class.getName(), gallery.getComponent().getClassName());
        assertEquals(picture, gallery.getStringExtra("message_id"));
        // opened with no message at all, the gallery closes instead of crashing
        assertTrue(org.robolectric.Robolectric.buildActivity(ECImageGalleryPagerActivity2.class).setup().get().isFinishing());

        tap(fragment, 1, 9);
        Intent player = shadowOf(fragment.getActivity()).getNextStartedActivity();
        assertEquals("com.yuntongxun.plugin.im.ui.sight.SightVideoPlayUI", player.getComponent().getClassName());
        assertEquals(video, player.getStringExtra("com.yuntongxun.rongxin.msgId"));

        tap(fragment, 2, 7);
        Intent map = shadowOf(fragment.getActivity()).getNextStartedActivity();
        assertEquals("com.yuntongxun.plugin.location.ui.RongXinProxyUI", map.getComponent().getClassName());
        assertEquals("Hall B", map.getStringExtra("com.yuntongxun.rongxin.location_addr"));
        assertEquals(31.23, map.getDoubleExtra("com.yuntongxun.rongxin.location_lat", 0), 1e-6);
    }

    /** A received and a sent picture are drawn in their rows (masked by the layout's mask). */
    @Test
    public void receivedAndSentPicturesShowInTheirRows() throws Exception {
        sendFile(ECMessage.Type.IMAGE, new ECImageMessageBody(), "view.png", png());
        waitFor(() -> countMessages(PEER) == 1);
        ChattingFragment fragment = openChat();
        File mine = new File(fragment.getActivity().getCacheDir(), "mine.png");
        Files.write(mine.toPath(), png());
        fragment.handleSelectedFileIntent(mine.getAbsolutePath());
        waitFor(() -> countMessages(PEER) == 2);
        for (int position = 0; position < 2; position++) {
            View row = fragment.getChattingAdapter().getView(position, null, fragment.getListView());
            android.widget.ImageView picture = row.findViewById(R.id.chatting_content_iv);
            waitFor(() -> picture.getDrawable() != null);
        }
    }

    /** A received file opens its page, which downloads it. */
    @Test
    public void receivedFileDownloadsOnItsPage() throws Exception {
        sendFile(ECMessage.Type.FILE, new ECFileMessageBody(), "minutes.txt", "minutes of Monday".getBytes(StandardCharsets.UTF_8));
        waitFor(() -> lastMessage(PEER) != null);
        ChattingFragment fragment = openChat();
        tap(fragment, 0, 1);
        Intent intent = shadowOf(fragment.getActivity()).getNextStartedActivity();
        assertEquals(FileDownLoadActivity.class.getName(), intent.getComponent().getClassName());

        ActivityController<FileDownLoadActivity> c = Robolectric.buildActivity(FileDownLoadActivity.class, intent).setup();
        open.add(c);
        c.get().findViewById(R.id.downloadBtn).performClick();
        File local = new File(com.yuntongxun.plugin.common.common.utils.FileAccessor.getFilePathName(), "minutes.txt");
        waitFor(() -> c.get().findViewById(R.id.progressDeterminate).getVisibility() == View.GONE && local.exists());
        assertEquals("minutes of Monday", new String(Files.readAllBytes(local.toPath()), StandardCharsets.UTF_8));
    }

    private static byte[] png() throws Exception {
        android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(40, 30, android.graphics.Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFF2F80ED);
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        bitmap.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }
}
