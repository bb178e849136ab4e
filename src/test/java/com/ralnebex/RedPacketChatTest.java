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
import com.ralnebex.redpacketui.ui.activity.RPGroupMemberActivity;
import com.ralnebex.redpacketui.ui.activity.RPRedPacketActivity;
import com.ralnebex.redpacketui.ui.activity.RPTransferActivity;
import com.ralnebex.redpacketui.ui.activity.RPTransferDetailActivity;
import com.yuntongxun.plugin.im.R;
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
 * Red packets from the chat, as the platform home runs them: signed in to the hall and so to IM,
 * the host's red-packet entries in the chat footer's panel, the peer a second account with a wallet
 * of its own.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MPApplication.class)
public class RedPacketChatTest {

    private ActivityController<ChattingActivity> chat;

    @Before
    public void signInWithTheRedPacketEntries() throws Exception {
        RPHarness.baseUrl();
        RedPacketChats.startAndLogin();
    }

    @After
    public void logout() {
        RedPacketChats.logout();
    }

    /** Taps the footer panel's entry; answers the screen it starts, set up. */
    private <T extends Activity> T tapPanel(String name, Class<T> screen) throws Exception {
        click(chat.get(), name);
        CalendarLogin.settle();
        Intent intent = shadowOf(chat.get()).getNextStartedActivity();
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
        click(activity.getWindow().getDecorView(), text);
    }

    static void click(View root, String text) {
        View v = find(root, text);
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

    /**
     * The other hall user, signed in on this phone, sends a packet from the chat's entry (its
     * token through the host's sign); signed in again, this account opens it from its row.
     */
    @Test
    public void aPacketSentFromTheChatIsOpenedByTheOtherAccount() throws Exception {
        RedPacketChats.signIn("lisi", "Ls@2026pass", PEER);
        chat = RedPacketChats.openChat(ME);
        RPRedPacketActivity send = tapPanel("红包", RPRedPacketActivity.class);
        assertEquals(PEER, RPPreferenceManager.getInstance().getAppUserId());
        assertFalse(RPPreferenceManager.getInstance().getRPToken().isEmpty());
        double liBefore = RPHarness.peerBalance(PEER);
        List<EditText> form = fields(send);
        form.get(0).setText("5.20");
        form.get(form.size() - 1).setText("654321");
        click(send, "塞钱进红包");
        CalendarLogin.settle();
        backToChat(send);
        assertEquals(liBefore - 5.20, RPHarness.peerBalance(PEER), 0.001);
        RedPacketChats.waitFor(() -> shown(lastRow()).contains("恭喜发财，大吉大利"));

        RedPacketChats.signIn("zhangsan", "Zs#2026pass", ME);
        RedPacketChats.waitFor(() -> RedPacketChats.countMessages(PEER) > 0);
        double before = RPHarness.peerBalance(ME);
        chat = RedPacketChats.openChat(PEER);
        lastRow().findViewById(R.id.chatting_click_area).performClick();
        CalendarLogin.settle();
        DialogFragment dialog = (DialogFragment) chat.get().getSupportFragmentManager().findFragmentByTag("openDialog");
        assertTrue(shown(dialog.getView()), shown(dialog.getView()).contains("李四"));
        click(dialog.getView(), "开");
        CalendarLogin.settle();
        assertEquals(before + 5.20, RPHarness.peerBalance(ME), 0.001);
        Intent detail = shadowOf(chat.get()).getNextStartedActivity();
        assertEquals(RPDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The sender is told: the "opened" notice reaches the peer.
        String notice = peerReceives("is_open_money_msg");
        assertTrue(notice, notice.contains(ME));
    }

    /** A transfer from the chat's entry moves the money, shows as its row and opens its details. */
    @Test
    public void transfersFromTheChatAndShowsTheTransfer() throws Exception {
        double liBefore = RPHarness.peerBalance(PEER);
        chat = RedPacketChats.openChat(PEER);
        RPTransferActivity transfer = tapPanel("转账", RPTransferActivity.class);
        List<EditText> form = fields(transfer);
        form.get(0).setText("12.50");
        form.get(1).setText("123456");
        click(transfer, "转账");
        CalendarLogin.settle();
        backToChat(transfer);
        assertTrue(peerReceives("money_is_transfer_message").contains("12.50"));
        RedPacketChats.waitFor(() -> "12.50元".equals(String.valueOf(((TextView) lastRow().findViewById(R.id.tv_money_amount)).getText())));

        lastRow().findViewById(R.id.chatting_click_area).performClick();
        Intent open = shadowOf(chat.get()).getNextStartedActivity();
        RPTransferDetailActivity detail = Robolectric.buildActivity(RPTransferDetailActivity.class, open).setup().get();
        CalendarLogin.settle();
        assertEquals("-", ((TextView) detail.findViewById(com.ralnebex.redpacketui.R.id.tv_transfer_detail_add)).getText().toString());
        assertEquals("12.50", ((TextView) detail.findViewById(com.ralnebex.redpacketui.R.id.tv_transfer_detail_money)).getText().toString());
        assertEquals(liBefore + 12.50, RPHarness.peerBalance(PEER), 0.001);
    }

    /** The wallet from the chat shows the change; a recharge is refused unpaid, a withdrawal needs the pay password. */
    @Test
    public void walletFromTheChatRefusesRechargeAndWithdraws() throws Exception {
        chat = RedPacketChats.openChat(PEER);
        RPChangeActivity wallet = tapPanel("零钱", RPChangeActivity.class);
        double before = RPHarness.balance();
        View screen = wallet.getWindow().getDecorView();
        assertTrue(shown(screen), shown(screen).contains(String.format(java.util.Locale.ROOT, "%.2f元", before)));

        fields(wallet).get(0).setText("50");
        click(wallet, "充值");
        CalendarLogin.settle();
        assertTrue(shown(screen), shown(screen).contains("银行卡支付未完成，充值未到账"));
        assertEquals(before, RPHarness.balance(), 0.001);

        fields(wallet).get(0).setText("20");
        fields(wallet).get(1).setText("111111");
        click(wallet, "提现");
        CalendarLogin.settle();
        assertTrue(shown(screen), shown(screen).contains("支付密码错误"));
        fields(wallet).get(1).setText("123456");
        click(wallet, "提现");
        CalendarLogin.settle();
        assertTrue(shown(screen), shown(screen).contains("操作成功"));
        assertEquals(before - 20, RPHarness.balance(), 0.001);
    }

    /** Refusals when sending: a wrong pay password; more than the change goes to the card, whose payment is refused unpaid. */
    @Test
    public void refusesWrongPasswordAndMoreThanTheChange() throws Exception {
        chat = RedPacketChats.openChat(PEER);
        RPRedPacketActivity send = tapPanel("红包", RPRedPacketActivity.class);
        double before = RPHarness.balance();
        View screen = send.getWindow().getDecorView();
        List<EditText> form = fields(send);
        form.get(0).setText("1.00");
        form.get(form.size() - 1).setText("000000");
        click(send, "塞钱进红包");
        CalendarLogin.settle();
        assertTrue(shown(screen), shown(screen).contains("支付密码错误，请重试"));

        form.get(0).setText(String.format(java.util.Locale.ROOT, "%.2f", before + 0.01));
        form.get(form.size() - 1).setText("123456");
        click(send, "塞钱进红包");
        CalendarLogin.settle();
        assertTrue(shown(screen), shown(screen).contains("银行卡支付未完成，充值未到账"));
        assertFalse(send.isFinishing());
        assertEquals(before, RPHarness.balance(), 0.001);
        assertEquals(0, RedPacketChats.countMessages(PEER));
    }

    /** The other end of opening a packet: a group packet someone else emptied says so when its row is tapped. */
    @Test
    public void anEmptiedGroupPacketSaysSo() throws Exception {
        String group = RedPacketChats.createGroup(new ArrayList<>(java.util.Arrays.asList(PEER, RPHarness.WANG)));
        String id = RPHarness.peerPays(PEER, "654321", new JSONObject().put("chatType", 2).put("toGroupId", group)
                .put("groupMoneyType", "rand").put("totalCount", 1).put("redPacketAmount", "2.00"));
        assertEquals("0000", RPHarness.peerGrabs(RPHarness.WANG, id));
        RedPacketChats.peerSends(group, "[红包]先到先得", new JSONObject().put("is_money_msg", true)
                .put("money_sponsor_name", "红包").put("money_greeting", "先到先得").put("ID", id).toString());
        RedPacketChats.waitFor(() -> RedPacketChats.countMessages(group) > 0);
        chat = RedPacketChats.openChat(group);
        lastRow().findViewById(R.id.chatting_click_area).performClick();
        CalendarLogin.settle();
        DialogFragment dialog = (DialogFragment) chat.get().getSupportFragmentManager().findFragmentByTag("openDialog");
        List<String> texts = CalendarHarnessTexts.texts(dialog.getView());
        assertTrue(texts.toString(), texts.contains("手慢了，红包派完了"));
        assertFalse(texts.contains("开"));
    }

    /** In a group, an exclusive packet for the member picked from the group's members. */
    @Test
    public void sendsAnExclusivePacketToAPickedMember() throws Exception {
        String group = RedPacketChats.createGroup(new ArrayList<>(java.util.Arrays.asList(PEER, RPHarness.WANG)));
        chat = RedPacketChats.openChat(group);
        RPRedPacketActivity send = tapPanel("红包", RPRedPacketActivity.class);
        click(send, "拼手气红包（点此切换）");
        click(send, "普通红包（点此切换）");
        click(send, "点此选择领取人");
        Intent pick = shadowOf(send).getNextStartedActivityForResult().intent;
        RPGroupMemberActivity members = Robolectric.buildActivity(RPGroupMemberActivity.class, pick).setup().get();
        CalendarLogin.settle();
        ViewGroup list = members.findViewById(com.ralnebex.redpacketui.R.id.contact_member);
        List<String> names = CalendarHarnessTexts.texts(list);
        // Anyone first, then the members but oneself, by initial.
        assertEquals(java.util.Arrays.asList("任何人", "李四", RPHarness.WANG), names.subList(0, 3));
        list.getChildAt(1).performClick();
        shadowOf(send).receiveResult(pick, shadowOf(members).getResultCode(), shadowOf(members).getResultIntent());

        List<EditText> form = fields(send);
        form.get(0).setText("0.88");
        form.get(form.size() - 1).setText("123456");
        click(send, "塞钱进红包");
        CalendarLogin.settle();
        backToChat(send);
        String got = peerReceives("special_money_receiver_id");
        assertTrue(got, got.contains("member") && got.contains(shadowOf(send).getResultIntent().getStringExtra("ID")));
        assertEquals(PEER, shadowOf(send).getResultIntent().getStringExtra("money_receiver_id"));
    }
}
