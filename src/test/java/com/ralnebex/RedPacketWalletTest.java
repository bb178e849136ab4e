package com.ralnebex;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.ralnebex.redpacketsdk.bean.RedPacketInfo;
import com.ralnebex.redpacketsdk.utils.RequestUtil;
import com.ralnebex.redpacketui.R;
import com.ralnebex.redpacketui.ui.activity.RPChangeActivity;
import com.ralnebex.redpacketui.ui.activity.RPRecordActivity;
import com.ralnebex.redpacketui.ui.activity.RPTransferActivity;
import com.ralnebex.redpacketui.ui.activity.RPTransferDetailActivity;
import com.ralnebex.redpacketui.ui.activity.RPWebViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;

import java.util.ArrayList;
import java.util.List;

import start.CalendarLogin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 4-7: transfer and its details, the change wallet, the records and the help pages. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class RedPacketWalletTest {

    private static List<EditText> fields(Activity activity) {
        List<EditText> out = new ArrayList<>();
        for (View v : activity.getWindow().getDecorView().getFocusables(View.FOCUS_FORWARD)) {
            if (v instanceof EditText) out.add((EditText) v);
        }
        return out;
    }

    private static void click(Activity activity, String text) {
        for (View v : activity.getWindow().getDecorView().getTouchables()) {
            if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
                v.performClick();
                return;
            }
        }
        throw new AssertionError("no " + text);
    }

    private static String shown(Activity activity) {
        return String.valueOf(CalendarHarnessTexts.texts(activity.getWindow().getDecorView()));
    }

    @Test
    public void transfersAndShowsTheTransfer() throws Exception {
        double liBefore = RedPacketSendOpenTest.balanceOf(RPHarness.LI);
        RPHarness.signIn(RPHarness.ZHANG);
        RedPacketInfo to = new RedPacketInfo();
        to.toUserId = RPHarness.LI;
        to.toNickName = "李华";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RPTransferActivity.class);
        intent.putExtra("red_packet_info", to);
        intent.putExtra("token_data", RPHarness.token(RPHarness.ZHANG));
        RPTransferActivity transfer = Robolectric.buildActivity(RPTransferActivity.class, intent).setup().get();
        CalendarLogin.settle();
        fields(transfer).get(0).setText("12.50");
        fields(transfer).get(1).setText("123456");
        click(transfer, "转账");
        CalendarLogin.settle();
        assertEquals(Activity.RESULT_OK, shadowOf(transfer).getResultCode());
        Intent result = shadowOf(transfer).getResultIntent();
        assertEquals("12.50", result.getStringExtra("money_transfer_amount"));
        assertEquals(liBefore + 12.50, RedPacketSendOpenTest.balanceOf(RPHarness.LI), 0.001);

        // The receiver opens the transfer message (RedPacketUtil.openTransfer).
        RedPacketInfo message = new RedPacketInfo();
        message.moneyMsgDirect = "RECEIVE";
        message.redPacketAmount = result.getStringExtra("money_transfer_amount");
        message.transferTime = result.getStringExtra("money_transfer_time");
        Intent open = new Intent(RuntimeEnvironment.getApplication(), RPTransferDetailActivity.class);
        open.putExtra("red_packet_info", message);
        open.putExtra("token_data", RPHarness.token(RPHarness.LI));
        RPTransferDetailActivity detail = Robolectric.buildActivity(RPTransferDetailActivity.class, open).setup().get();
        assertEquals("+", ((TextView) detail.findViewById(R.id.tv_transfer_detail_add)).getText().toString());
        assertEquals("12.50", ((TextView) detail.findViewById(R.id.tv_transfer_detail_money)).getText().toString());
        detail.findViewById(R.id.tv_transfer_detail_change).performClick();
        assertEquals(RPChangeActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void walletRefusesRechargeAndWithdrawsToTheCard() throws Exception {
        double before = RedPacketSendOpenTest.balanceOf(RPHarness.ZHANG);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RPChangeActivity.class);
        intent.putExtra("red_packet_info", new RedPacketInfo());
        intent.putExtra("token_data", RPHarness.token(RPHarness.ZHANG));
        RPChangeActivity wallet = Robolectric.buildActivity(RPChangeActivity.class, intent).setup().get();
        CalendarLogin.settle();
        assertTrue(shown(wallet), shown(wallet).contains(String.format(java.util.Locale.ROOT, "%.2f元", before)));

        fields(wallet).get(0).setText("50");
        click(wallet, "充值");
        CalendarLogin.settle();
        assertTrue(shown(wallet), shown(wallet).contains("银行卡支付未完成，充值未到账"));
        assertEquals(before, RPHarness.balance(), 0.001);

        fields(wallet).get(0).setText("20");
        fields(wallet).get(1).setText("111111");
        click(wallet, "提现");
        CalendarLogin.settle();
        assertTrue(shown(wallet).contains("支付密码错误"));
        fields(wallet).get(1).setText("123456");
        click(wallet, "提现");
        CalendarLogin.settle();
        assertTrue(shown(wallet), shown(wallet).contains("操作成功"));
        assertEquals(before - 20, RPHarness.balance(), 0.001);
    }

    @Test
    public void recordsListReceivedAndSentPackets() throws Exception {
        RedPacketSendOpenTest.send(RPHarness.LI, RedPacketSendOpenTest.single(RPHarness.ZHANG), "1.11", null, "654321");
        RPHarness.signIn(RPHarness.LI);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RPRecordActivity.class);
        intent.putExtra("user_name", "李华");
        RPRecordActivity records = Robolectric.buildActivity(RPRecordActivity.class, intent).setup().get();
        CalendarLogin.settle();
        assertTrue(shown(records), shown(records).contains("李华共收到"));
        records.getSupportFragmentManager().beginTransaction().replace(R.id.record_fragment_container,
                com.ralnebex.redpacketui.ui.fragment.SendRecordFragment.newInstance("李华", "none")).commitNow();
        CalendarLogin.settle();
        boolean listed = false;
        for (String line : CalendarHarnessTexts.texts(records.getWindow().getDecorView())) listed |= line.startsWith("1.11元  已领取0/1  ");
        assertTrue(shown(records), listed);
    }

    @Test
    public void helpPagesLoadWithTheSdkHeaders() throws Exception {
        RPHarness.signIn(RPHarness.ZHANG);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RPWebViewActivity.class);
        intent.putExtra("webview_from", 1003);
        RPWebViewActivity help = Robolectric.buildActivity(RPWebViewActivity.class, intent).setup().get();
        WebView web = help.findViewById(R.id.yzh_web_view);
        String url = shadowOf(web).getLastLoadedUrl();
        assertEquals(RPHarness.baseUrl() + "/app/qa", url);
        assertTrue(shown(help).contains("常见问题"));
        assertEquals(RequestUtil.getInstance().getRequestHeader().get("x-auth-token"),
                shadowOf(web).getLastAdditionalHttpHeaders().get("x-auth-token"));
        assertTrue(RPHarness.get(url).contains("单个红包金额不超过200元"));
    }
}
