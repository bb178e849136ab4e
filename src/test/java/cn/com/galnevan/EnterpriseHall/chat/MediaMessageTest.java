package cn.com.galnevan.EnterpriseHall.chat;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.util.Base64;
import android.view.ViewGroup;

import cn.com.galnevan.EnterpriseHall.R;
import cn.com.galnevan.EnterpriseHall.action.ChattingAct;
import cn.com.galnevan.EnterpriseHall.action.VideoRecordAct;
import cn.com.galnevan.EnterpriseHall.fragment.ChattingFragment;
import cn.com.galnevan.EnterpriseHall.util.AppEnvironment;
import cn.com.galnevan.EnterpriseHall.xmpp.model.ChatMessage;
import cn.com.galnevan.EnterpriseHall.xmpp.view.chatting.dialog.ChattingMenuDialog;

import org.jivesoftware.smack.packet.Message;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

/** Record a video in VideoRecordAct, or a voice note, and send it; the other account gets it. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class MediaMessageTest {

    @BeforeClass
    public static void servers() throws Exception {
        ChatTestSupport.startServers();
    }

    @Test
    public void recordsAndSendsAVideo() throws Exception {
        ChatTestSupport.signIn("ptr/zhangsan", "Zs#2026pass", "zhangsan");
        Peer lisi = new Peer("lisi", "im-lisi");
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ChattingAct chat = ChatTestSupport.openChat("lisi@pxh", "Li Si");
        final ChattingFragment fragment = (ChattingFragment) chat.getFragment(ChattingFragment.class);

        // more → camera → the take menu's second row records a video (request 6)
        chat.findViewById(R.id.chatting_more_btn).performClick();
        ViewGroup extras = (ViewGroup) ((ViewGroup) chat.findViewById(R.id.nav_footer)).getChildAt(2);
        extras.getChildAt(0).performClick();
        shadowOf(((ChattingMenuDialog) ShadowDialog.getLatestDialog()).getListView()).performItemClick(1);
        org.robolectric.shadows.ShadowActivity.IntentForResult record = shadowOf(chat).getNextStartedActivityForResult();
        assertEquals(VideoRecordAct.class.getName(), record.intent.getComponent().getClassName());
        assertEquals(6, record.requestCode);

        VideoRecordAct recorder = Robolectric.buildActivity(VideoRecordAct.class, record.intent).setup().get();
        recorder.findViewById(R.id.start).performClick();
        Thread.sleep(1600); // taps closer than 1.5 s apart are ignored
        ChatTestSupport.advance(1600);
        recorder.findViewById(R.id.stop).performClick();
        recorder.findViewById(R.id.btn_right).performClick();
        assertEquals(-1, shadowOf(recorder).getResultCode());
        Intent result = shadowOf(recorder).getResultIntent();
        // what the camera's recorder wrote into the file it was given
        File recorded = new File(result.getStringExtra("file_url"));
        assertEquals(new File(AppEnvironment.getStoragePath("/./AppHall2017/Video")), recorded.getParentFile());
        byte[] bytes = {0, 0, 0, 24, 'f', 't', 'y', 'p', 'm', 'p', '4', '2'};
        try (FileOutputStream out = new FileOutputStream(recorded)) {
            out.write(bytes);
        }

        fragment.onActivityResult(6, -1, result);
        Message got = lisi.nextChat(10000);
        assertNotNull(got);
        ChatMessage sent = ChatMessage.fromJson(got.getBody());
        assertEquals(ChatMessage.MessageType.VIDEO.ordinal(), sent.getType());
        assertEquals(recorded.getName(), sent.getContent());
        assertArrayEquals(bytes, Base64.decode(sent.getFileData(), Base64.NO_WRAP));
        lisi.close();
    }

    /** A voice note of a second or more goes out; one under a second is refused, even with a file. */
    @Test
    public void sendsAVoiceNote() throws Exception {
        ChatTestSupport.signIn("ptr/zhangsan", "Zs#2026pass", "zhangsan");
        Peer lisi = new Peer("lisi", "im-lisi");
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ChattingAct chat = ChatTestSupport.openChat("lisi@pxh", "Li Si");
        final ChattingFragment fragment = (ChattingFragment) chat.getFragment(ChattingFragment.class);
        chat.findViewById(R.id.chatting_voice_btn).performClick();
        android.view.View talk = chat.findViewById(R.id.chatting_talk_btn);
        byte[] amr = {'#', '!', 'A', 'M', 'R', '\n', 1, 2, 3};

        long t = android.os.SystemClock.uptimeMillis();
        talk.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 5, 5, 0));
        ChatTestSupport.advance(100);
        record(fragment, amr);
        talk.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 200, android.view.MotionEvent.ACTION_UP, 5, 5, 0));
        ChatTestSupport.advance(300);
        android.widget.TextView tip = (android.widget.TextView) ((ViewGroup) chat.findViewById(R.id.nav_footer)).getChildAt(0);
        assertEquals(chat.getString(R.string.voice_too_short), tip.getText().toString());
        assertEquals(null, lisi.nextChat(500));

        t = android.os.SystemClock.uptimeMillis();
        talk.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 5, 5, 0));
        ChatTestSupport.advance(100);
        record(fragment, amr);
        Thread.sleep(1100);
        ChatTestSupport.advance(1100);
        talk.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 1300, android.view.MotionEvent.ACTION_UP, 5, 5, 0));
        ChatTestSupport.advance(300);
        Message got = lisi.nextChat(10000);
        assertNotNull(got);
        ChatMessage sent = ChatMessage.fromJson(got.getBody());
        assertEquals(ChatMessage.MessageType.VOICE.ordinal(), sent.getType());
        assertEquals(1, sent.getVoiceTime());
        assertArrayEquals(amr, Base64.decode(sent.getFileData(), Base64.NO_WRAP));
        lisi.close();
    }

    /** What the microphone's recorder writes into the file it was given. */
    private static void record(ChattingFragment fragment, byte[] audio) throws Exception {
        try (FileOutputStream out = new FileOutputStream(shadowOf(fragment.mediaRecorder).getOutputPath())) {
            out.write(audio);
        }
    }
}
