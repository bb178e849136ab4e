package cn.com.galnevan.EnterpriseHall.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.galnevan.EnterpriseHall.R;
import cn.com.galnevan.EnterpriseHall.action.ChattingAct;
import cn.com.galnevan.EnterpriseHall.xmpp.dao.MessageDao;
import cn.com.galnevan.EnterpriseHall.xmpp.model.ChatMessage;
import cn.com.galnevan.EnterpriseHall.xmpp.view.chatting.dialog.ChattingMenuDialog;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import static org.robolectric.Shadows.shadowOf;

/** Copy and delete a message from its menu; a voice note under a second is refused. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class MessageMenuTest {

    @BeforeClass
    public static void servers() throws Exception {
        ChatTestSupport.startServers();
    }

    @Test
    public void copyDeleteAndShortVoice() throws Exception {
        ChatTestSupport.signIn("ptr/zhangsan", "Zs#2026pass", "zhangsan");
        Peer lisi = new Peer("lisi", "im-lisi");
        ChatMessage text = new ChatMessage();
        text.setContent("Room 301");
        text.setTime(System.currentTimeMillis());
        lisi.send("zhangsan@pxh", ChatMessage.toJson(text));
        final MessageDao store = new MessageDao(RuntimeEnvironment.getApplication());
        ChatTestSupport.waitFor(() -> store.getMessageCount("lisi@pxh") == 1);

        ChattingAct chat = ChatTestSupport.openChat("lisi@pxh", "Li Si");
        final ListView history = (ListView) chat.findViewById(R.id.chatting_history_lv);
        ChatTestSupport.waitFor(() -> history.getAdapter().getCount() == 2);

        // long press: 0 delete, 1 copy, 2 forward
        history.getOnItemLongClickListener().onItemLongClick(history, null, 1, 1);
        shadowOf(((ChattingMenuDialog) ShadowDialog.getLatestDialog()).getListView()).performItemClick(1);
        ClipboardManager clipboard = (ClipboardManager) chat.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("Room 301", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        history.getOnItemLongClickListener().onItemLongClick(history, null, 1, 1);
        shadowOf(((ChattingMenuDialog) ShadowDialog.getLatestDialog()).getListView()).performItemClick(0);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ChatTestSupport.advance(0);
        ChatTestSupport.waitFor(() -> store.getMessageCount("lisi@pxh") == 0);
        assertEquals(1, history.getAdapter().getCount());

        chat.findViewById(R.id.chatting_voice_btn).performClick();
        long t = SystemClock.uptimeMillis();
        chat.findViewById(R.id.chatting_talk_btn).dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        ChatTestSupport.advance(100);
        chat.findViewById(R.id.chatting_talk_btn).dispatchTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_UP, 5, 5, 0));
        ChatTestSupport.advance(300);
        // the footer's first row is its recording tip
        TextView tip = (TextView) ((android.view.ViewGroup) chat.findViewById(R.id.nav_footer)).getChildAt(0);
        assertEquals(chat.getString(R.string.voice_too_short), tip.getText().toString());
        assertTrue(lisi.nextChat(500) == null);
        lisi.close();
    }
}
