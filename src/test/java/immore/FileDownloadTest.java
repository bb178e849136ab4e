package immore;

import android.content.Intent;
import android.widget.TextView;

import com.yuntongxun.ecsdk.ECMessage;
import com.yuntongxun.ecsdk.im.ECFileMessageBody;
import com.yuntongxun.plugin.greendao3.dao.imdao.dbtools.DBECMessageTools;
import com.yuntongxun.plugin.im.R;
import com.yuntongxun.plugin.im.ui.chatting.ChattingActivity;
import com.yuntongxun.plugin.im.ui.file.FileDownLoadActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import cn.com.galnevan.ydpt.home.MPApplication;
import cn.com.galnevan.ydpt.home.action.HomeReactAction;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A file received in a chat is not on the phone yet, so tapping it opens the
 * download screen; downloading stores it and its path, and "open" hands it to a viewer app.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MPApplication.class)
public class FileDownloadTest {

    private static final String LISI = "zsy1006";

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
    public void receivedFileDownloadsAndOpensInAViewer() throws Exception {
        byte[] minutes = "minutes of the board meeting".getBytes(StandardCharsets.UTF_8);
        ECMessage msg = ECMessage.createECMessage(ECMessage.Type.FILE);
        ECFileMessageBody body = new ECFileMessageBody();
        body.setFileName("minutes.txt");
        body.setRemoteUrl(MediaSupport.upload("minutes.txt", minutes));
        body.setLength(minutes.length);
        msg.setBody(body);
        String msgId = MediaSupport.send(LISI, "zsy1001", msg);
        ImMoreSupport.waitFor(() -> DBECMessageTools.getInstance().getECMessage(msgId) != null);

        ChattingActivity chat = MediaSupport.tapNewest(home, LISI, R.id.chatting_file_layout);
        Intent download = shadowOf(chat).getNextStartedActivity();
        assertEquals(FileDownLoadActivity.class.getName(), download.getComponent().getClassName());

        FileDownLoadActivity screen = ImMoreSupport.open(FileDownLoadActivity.class, download);
        assertEquals("minutes.txt", String.valueOf(((TextView) screen.findViewById(R.id.fileName)).getText()));
        screen.findViewById(R.id.downloadBtn).performClick();
        ImMoreSupport.waitFor(() -> screen.findViewById(R.id.openBtn).isShown());
        File folder = com.yuntongxun.plugin.common.RXConfig.SEND_FILE_ENCREYPYTE ? com.yuntongxun.plugin.common.common.utils.FileAccessor.getFileEncodePathName()
                : com.yuntongxun.plugin.common.common.utils.FileAccessor.getFilePathName();
        File local = new File(folder, "minutes.txt");
        assertEquals("minutes of the board meeting", new String(Files.readAllBytes(local.toPath()), StandardCharsets.UTF_8));

        screen.findViewById(R.id.openBtn).performClick();
        Intent view = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("text/plain", view.getType());
        assertTrue(String.valueOf(view.getData()), String.valueOf(view.getData()).endsWith("minutes.txt"));

        // Once on the phone, the file opens straight in the viewer from its row.
        ChattingActivity again = MediaSupport.tapNewest(home, LISI, R.id.chatting_file_layout);
        Intent direct = shadowOf(again).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, direct.getAction());
    }

    /** A download that fails gives the download button back, so the user can try again. */
    @Test
    public void failedDownloadOffersTheButtonAgain() throws Exception {
        ECMessage msg = ECMessage.createECMessage(ECMessage.Type.FILE);
        ECFileMessageBody body = new ECFileMessageBody();
        body.setFileName("gone.txt");
        body.setRemoteUrl(ImMoreSupport.BASE + "/ecsdk/file/gone");
        body.setLength(10);
        msg.setBody(body);
        String msgId = MediaSupport.send(LISI, "zsy1001", msg);
        ImMoreSupport.waitFor(() -> DBECMessageTools.getInstance().getECMessage(msgId) != null);

        ChattingActivity chat = MediaSupport.tapNewest(home, LISI, R.id.chatting_file_layout);
        FileDownLoadActivity screen = ImMoreSupport.open(FileDownLoadActivity.class, shadowOf(chat).getNextStartedActivity());
        screen.findViewById(R.id.downloadBtn).performClick();
        ImMoreSupport.waitFor(() -> screen.findViewById(R.id.downloadBtn).isShown());
        assertFalse(screen.findViewById(R.id.progressDeterminate).isShown());
        assertFalse(screen.findViewById(R.id.openBtn).isShown());
    }
}
