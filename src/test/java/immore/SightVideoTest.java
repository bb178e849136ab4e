package immore;

import android.content.Intent;
import android.view.View;

import com.yuntongxun.ecsdk.ECMessage;
import com.yuntongxun.ecsdk.im.ECVideoMessageBody;
import com.yuntongxun.plugin.common.view.sight.SectorProgressView;
import com.yuntongxun.plugin.greendao3.dao.imdao.bean.RXMessageDao;
import com.yuntongxun.plugin.greendao3.dao.imdao.dbtools.DBECMessageTools;
import com.yuntongxun.plugin.im.R;
import com.yuntongxun.plugin.im.ui.chatting.ChattingActivity;
import com.yuntongxun.plugin.im.ui.sight.SightVideoPlayUI;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;

import cn.com.galnevan.ydpt.home.MPApplication;
import cn.com.galnevan.ydpt.home.action.HomeReactAction;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * A short video received in a chat is not on the phone, so tapping it opens the
 * player; on mobile data it asks first, then downloads the video, stores its path and plays it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MPApplication.class)
public class SightVideoTest {

    private static final String LISI = "zsy1007";

    private HomeReactAction home;

    @After
    public void close() {
        ImMoreSupport.closeAll();
    }

    @Before
    public void login() throws Exception {
        home = ImMoreSupport.startHomeAndLogin();
    }

    @Test
    public void receivedVideoAsksOnMobileDataThenDownloadsAndPlays() throws Exception {
        byte[] clip = new byte[2048];
        for (int i = 0; i < clip.length; i++) clip[i] = (byte) (i * 7);
        ECMessage msg = ECMessage.createECMessage(ECMessage.Type.VIDEO);
        ECVideoMessageBody body = new ECVideoMessageBody();
        body.setFileName("clip.mp4");
        body.setRemoteUrl(MediaSupport.upload("clip.mp4", clip));
        body.setLength(clip.length);
        msg.setBody(body);
        String msgId = MediaSupport.send(LISI, "zsy1001", msg);
        ImMoreSupport.waitFor(() -> DBECMessageTools.getInstance().getECMessage(msgId) != null);

        ChattingActivity chat = MediaSupport.tapNewest(home, LISI, R.id.chatting_click_area);
        Intent play = shadowOf(chat).getNextStartedActivity();
        assertEquals(SightVideoPlayUI.class.getName(), play.getComponent().getClassName());
        assertEquals(body.getRemoteUrl(), play.getStringExtra("com.yuntongxun.rongxin.sightUrl"));

        SightVideoPlayUI player = ImMoreSupport.open(SightVideoPlayUI.class, play);
        MediaSupport.dialogShowing(player.getString(R.string.video_down_mobile_net)).findViewById(R.id.ytx_positive_btn).performClick();
        ImMoreSupport.waitFor(() -> player.findViewById(R.id.imagebrower_iv_save).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, player.findViewById(R.id.playImageView).getVisibility());
        // the download's path as stored (the DAO session's message may be one loaded before the download's SQL update)
        File local = new File(ImMoreSupport.stored(RXMessageDao.TABLENAME, RXMessageDao.Properties.LocalPath, RXMessageDao.Properties.MsgId, msgId));
        assertArrayEquals(clip, Files.readAllBytes(local.toPath()));
        android.widget.VideoView video = (android.widget.VideoView) ((android.view.ViewGroup) player.findViewById(R.id.video_view)).getChildAt(0);
        assertEquals(local.getAbsolutePath(), shadowOf(video).getVideoPath());
    }

    /** A video over 21 MB: the download's progress ends at 100 percent (the int product overflowed). */
    @Test
    public void largeVideoDownloadEndsAtFullProgress() throws Exception {
        byte[] clip = new byte[22 * 1024 * 1024];
        ECMessage msg = ECMessage.createECMessage(ECMessage.Type.VIDEO);
        ECVideoMessageBody body = new ECVideoMessageBody();
        body.setFileName("long.mp4");
        body.setRemoteUrl(MediaSupport.upload("long.mp4", clip));
        body.setLength(clip.length);
        msg.setBody(body);
        String msgId = MediaSupport.send(LISI, "zsy1001", msg);
        ImMoreSupport.waitFor(() -> DBECMessageTools.getInstance().getECMessage(msgId) != null);

        ChattingActivity chat = MediaSupport.tapNewest(home, LISI, R.id.chatting_click_area);
        SightVideoPlayUI player = ImMoreSupport.open(SightVideoPlayUI.class, shadowOf(chat).getNextStartedActivity());
        MediaSupport.dialogShowing(player.getString(R.string.video_down_mobile_net)).findViewById(R.id.ytx_positive_btn).performClick();
        ImMoreSupport.waitFor(() -> player.findViewById(R.id.imagebrower_iv_save).getVisibility() == View.VISIBLE);
        assertEquals(100, ((SectorProgressView) player.findViewById(R.id.progress_bar)).getPercent());
    }
}
