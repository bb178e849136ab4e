package com.ralnebex;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ralnebex.redpacketsdk.utils.RPPreferenceManager;
import com.ralnebex.redpacketui.ui.activity.RPChangeActivity;
import com.ralnebex.redpacketui.ui.activity.RPDetailActivity;
import com.ralnebex.redpacketui.ui.activity.RPRedPacketActivity;
import com.ralnebex.redpacketui.ui.activity.RPTransferActivity;
import com.ralnebex.redpacketui.ui.activity.RPTransferDetailActivity;
import com.yuntongxun.plugin.im.R;
import com.yuntongxun.plugin.im.common.RedPacketUtil;
import com.yuntongxun.plugin.im.manager.IMPanel;
import com.yuntongxun.plugin.im.manager.OnIMPanelClickListener;
import com.yuntongxun.plugin.im.ui.chatting.ChattingActivity;
import com.yuntongxun.plugin.im.ui.chatting.RedPacketChats;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import cn.com.galnevan.ydpt.home.MPApplication;
import start.CalendarLogin;

import static com.yuntongxun.plugin.im.ui.chatting.RedPacketChats.ME;
import static com.yuntongxun.plugin.im.ui.chatting.RedPacketChats.PEER;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Jobs 1-4 from the chat, as the platform home runs them: signed in to IM, the host's red-packet
 * entries in the chat footer's panel (RedPacketUtil as the chat calls it), the peer a second
 * account with a wallet of its own.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MPApplication.class)
public class RedPacketChatTest {

    private ActivityController<ChattingActivity> chat;

    @Before
    public void signInWithTheRedPacketEntries() throws Exception {
        RPHarness.baseUrl();
        RedPacketChats.startAndLogin();
        // The host's part: the SDK set up, and its entries in the chat footer.
        RedPacketUtil.getInstance().init();
        RedPacketChats.addPanel(panel("红包", new Entry() {
            public void open(ChattingActivity a, String to) {
                RedPacketUtil.getInstance().startOpenRedPacket(a, to, a.isPeerChat());
            }
        }));
        RedPacketChats.addPanel(panel("转账", new Entry() {
            public void open(ChattingActivity a, String to) {
                RedPacketUtil.getInstance().startTransfer(a, to);
            }
        }));
    }

    @After
    public void logout() {
        RedPacketChats.logout();
    }

    private interface Entry {
        void open(ChattingActivity activity, String recipient);
    }

    private static IMPanel panel(String name, final Entry entry) {
        return new IMPanel.PanelBuilder(name, R.drawable.rp_group_everyone, IMPanel.PANELTYPE.BOTH)
                .setOnIMPannelClickListener(new OnIMPanelClickListener() {
                    @Override
                    public void onIMPanelClick(ChattingActivity activity, String recipients) {
                        entry.open(activity, recipients);
                    }

                    @Override
                    public void onIMPanelClick(ChattingActivity activity, String[] contacts) {
                    }
                }).build();
    }

    /** Taps the footer panel's entry; answers the screen it starts, set up. */
    private <T extends Activity> T tapPanel(String name, Class<T> screen) throws Exception {
        click(chat.get(), name);
        Intent intent = shadowOf(chat.get()).peekNextStartedActivityForResult().intent;
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        CalendarLogin.settle();
        return activity;
    }

    /** Hands the screen's result back to the chat, as Android does when it closes. */
    private void backToChat(Activity screen) {
        shadowOf(chat.get()).receiveResult(shadowOf(chat.get()).getNextStartedActivityForResult().intent,
                shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
    }

    private String peerReceives(String key) throws Exception {
        final StringBuilder got = new StringBuilder();
        RedPacketChats.waitFor(() -> got.append(RedPacketChats.peerPoll()).indexOf(key) >= 0);
        return got.toString();
    }

    static List<EditText> fields(Activity activity) {
        List<EditText> out = new ArrayList<>();
        for (View v : activity.getWindow().getDecorView().getFocusables(View.FOCUS_FORWARD)) {
            if (v instanceof EditText) out.add((EditText) v);
        }
        return out;
    }

    static void click(Activity activity, String text) {
        View v = find(activity.getWindow().getDecorView(), text);
        if (v == null) throw new AssertionError("no " + text);
        v.performClick();
    }

    private static View find(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = find(((ViewGroup) v).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    static String shown(View view) {
        return String.valueOf(CalendarHarnessTexts.texts(view));
    }

    private View lastRow() {
        ListView list = RedPacketChats.rows(chat);
        return list.getChildAt(list.getChildCount() - 1);
    }

    /** Jobs 1 and 2: the chat's entry gets the token through the host's sign; the packet reaches the peer. */
    @Test
    public void sendsARedPacketFromTheChat() throws Exception {
        chat = RedPacketChats.openChat(PEER);
        RPRedPacketActivity send = tapPanel("红包", RPRedPacketActivity.class);
        assertEquals(ME, RPPreferenceManager.getInstance().getAppUserId());
        assertFalse(RPPreferenceManager.getInstance().getRPToken().isEmpty());
        double before = RPHarness.balance();

        List<EditText> form = fields(send);
        form.get(0).setText("5.20");
        form.get(form.size() - 1).setText("123456");
        click(send, "塞钱进红包");
        CalendarLogin.settle();
        backToChat(send);
        String id = shadowOf(send).getResultIntent().getStringExtra("ID");
        String got = peerReceives(id);
        assertTrue(got, got.contains("is_money_msg"));
        assertEquals(before - 5.20, RPHarness.balance(), 0.001);
        RedPacketChats.waitFor(() -> shown(lastRow()).contains("恭喜发财，大吉大利"));
    }
}
