package cn.com.galnevan.EnterpriseHall.chat;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;
import android.util.Base64;
import android.widget.ListView;

import cn.com.galnevan.EnterpriseHall.R;
import cn.com.galnevan.EnterpriseHall.action.ChattingAct;
import cn.com.galnevan.EnterpriseHall.action.FileExplorerAct;
import cn.com.galnevan.EnterpriseHall.fragment.ChattingFragment;
import cn.com.galnevan.EnterpriseHall.xmpp.dao.MessageDao;
import cn.com.galnevan.EnterpriseHall.xmpp.model.ChatMessage;

import org.jivesoftware.smack.packet.Message;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.List;

/** Send a file picked in FileExplorerAct; the other account's file arrives as a file too. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class FileMessageTest {

    @BeforeClass
    public static void servers() throws Exception {
        ChatTestSupport.startServers();
    }

    @Test
    public void sendsAndReceivesFiles() throws Exception {
        ChatTestSupport.signIn("ptr/zhangsan", "Zs#2026pass", "zhangsan");
        Peer lisi = new Peer("lisi", "im-lisi");
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File report = new File(Environment.getExternalStorageDirectory(), "q4-report.txt");
        byte[] bytes = "revenue 1.2M, costs 0.9M".getBytes("UTF-8");
        try (FileOutputStream out = new FileOutputStream(report)) {
            out.write(bytes);
        }

        FileExplorerAct explorer = Robolectric.buildActivity(FileExplorerAct.class).setup().get();
        ListView files = (ListView) explorer.findViewById(R.id.file_explorer_list_lv);
        int row = -1;
        for (int i = 0; i < files.getAdapter().getCount(); i++) {
            if (report.equals(files.getAdapter().getItem(i))) row = i;
        }
        shadowOf(files).performItemClick(row);
        Intent picked = shadowOf(explorer).getResultIntent();
        assertEquals(report.getAbsolutePath(), picked.getStringExtra("chooseFilePath"));

        ChattingAct chat = ChatTestSupport.openChat("lisi@pxh", "Li Si");
        chat.getFragment(ChattingFragment.class).onActivityResult(7, -1, picked);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ChatTestSupport.advance(0);
        Message got = lisi.nextChat(10000);
        assertNotNull(got);
        ChatMessage sent = ChatMessage.fromJson(got.getBody());
        assertEquals(ChatMessage.MessageType.FILE.ordinal(), sent.getType());
        assertEquals("q4-report.txt", sent.getContent());
        assertArrayEquals(bytes, Base64.decode(sent.getFileData(), Base64.NO_WRAP));

        ChatMessage back = new ChatMessage();
        back.setType(ChatMessage.MessageType.FILE.ordinal());
        back.setContent("minutes.txt");
        back.setTime(System.currentTimeMillis() + 1000);
        back.setFileData(Base64.encodeToString("agreed".getBytes("UTF-8"), Base64.NO_WRAP));
        lisi.send("zhangsan@pxh", ChatMessage.toJson(back));
        final MessageDao store = new MessageDao(RuntimeEnvironment.getApplication());
        ChatTestSupport.waitFor(() -> store.getMessageCount("lisi@pxh") == 2);
        List<ChatMessage> both = store.queryMessages("lisi@pxh", 0, 2);
        assertEquals("agreed", new String(Files.readAllBytes(new File(both.get(1).getFilePath()).toPath()), "UTF-8"));
        lisi.close();
    }
}
