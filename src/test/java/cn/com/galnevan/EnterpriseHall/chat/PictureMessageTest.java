package cn.com.galnevan.EnterpriseHall.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import cn.com.galnevan.EnterpriseHall.action.ChattingAct;
import cn.com.galnevan.EnterpriseHall.action.ImagePreviewAct;
import cn.com.galnevan.EnterpriseHall.fragment.ChattingFragment;
import cn.com.galnevan.EnterpriseHall.fragment.ImagePreviewFragment;
import cn.com.galnevan.EnterpriseHall.xmpp.model.ChatMessage;

import org.jivesoftware.smack.packet.Message;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;

/** A picture picked from the gallery is previewed, then sent to the other account; so is a photo taken. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class PictureMessageTest {

    @BeforeClass
    public static void servers() throws Exception {
        ChatTestSupport.startServers();
    }

    @Test
    public void previewThenSend() throws Exception {
        ChatTestSupport.signIn("ptr/zhangsan", "Zs#2026pass", "zhangsan");
        Peer lisi = new Peer("lisi", "im-lisi");
        File photo = new File(RuntimeEnvironment.getApplication().getFilesDir(), "whiteboard.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', 1, 2, 3});
        }
        ChattingAct chat = ChatTestSupport.openChat("lisi@pxh", "Li Si");
        final ChattingFragment fragment = (ChattingFragment) chat.getFragment(ChattingFragment.class);

        // the gallery (request 4) returns the picture, which opens in the preview (request 5)
        fragment.onActivityResult(4, -1, new Intent().setData(Uri.fromFile(photo)));
        Intent preview = shadowOf(chat).getNextStartedActivityForResult().intent;
        assertEquals(photo.getAbsolutePath(), preview.getStringExtra("filePath"));
        ImagePreviewAct previewAct = Robolectric.buildActivity(ImagePreviewAct.class, preview).setup().get();
        ((ImagePreviewFragment) previewAct.getFragment(ImagePreviewFragment.class)).onRightClick();
        assertEquals(-1, shadowOf(previewAct).getResultCode());

        fragment.onActivityResult(5, -1, null);
        Message got = lisi.nextChat(10000);
        assertNotNull(got);
        ChatMessage sent = ChatMessage.fromJson(got.getBody());
        assertEquals(ChatMessage.MessageType.PICTURE.ordinal(), sent.getType());
        assertEquals("whiteboard.png", sent.getContent());
        lisi.close();
    }

    /** A photo taken with the camera (request 3) goes to the other account. */
    @Test
    public void takeAPhotoAndSend() throws Exception {
        ChatTestSupport.signIn("ptr/zhangsan", "Zs#2026pass", "zhangsan");
        Peer lisi = new Peer("lisi", "im-lisi");
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        ChattingAct chat = ChatTestSupport.openChat("lisi@pxh", "Li Si");
        final ChattingFragment fragment = (ChattingFragment) chat.getFragment(ChattingFragment.class);

        // more → camera → the take menu's first row takes a photo
        chat.findViewById(cn.com.galnevan.EnterpriseHall.R.id.chatting_more_btn).performClick();
        ((android.view.ViewGroup) ((android.view.ViewGroup) chat.findViewById(cn.com.galnevan.EnterpriseHall.R.id.nav_footer))
                .getChildAt(2)).getChildAt(0).performClick();
        shadowOf(((cn.com.galnevan.EnterpriseHall.xmpp.view.chatting.dialog.ChattingMenuDialog)
                org.robolectric.shadows.ShadowDialog.getLatestDialog()).getListView()).performItemClick(0);
        org.robolectric.shadows.ShadowActivity.IntentForResult camera = shadowOf(chat).getNextStartedActivityForResult();
        assertEquals("android.media.action.IMAGE_CAPTURE", camera.intent.getAction());
        assertEquals(3, camera.requestCode);
        // what the camera app writes where it was told to
        File photo = new File(((Uri) camera.intent.getParcelableExtra("output")).getPath());
        photo.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(photo)) {
            out.write(new byte[]{(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, 4, 5});
        }

        fragment.onActivityResult(3, -1, null);
        Message got = lisi.nextChat(10000);
        assertNotNull(got);
        ChatMessage sent = ChatMessage.fromJson(got.getBody());
        assertEquals(ChatMessage.MessageType.PICTURE.ordinal(), sent.getType());
        assertEquals(photo.getName(), sent.getContent());
        lisi.close();
    }
}
