package com.ralnebex;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.ralnebex.redpacketsdk.bean.BankInfo;
import com.ralnebex.redpacketsdk.bean.WithdrawInfo;
import com.ralnebex.redpacketsdk.callback.BankInfoCallback;
import com.ralnebex.redpacketsdk.callback.CardInfoCallBack;
import com.ralnebex.redpacketsdk.presenter.impl.BankCardInfoPresenter;
import com.ralnebex.redpacketsdk.presenter.impl.CardInfoPresenter;
import com.ralnebex.redpacketsdk.utils.RequestUtil;
import com.ralnebex.redpacketui.R;
import com.ralnebex.redpacketui.ui.activity.RPBankCardActivity;
import com.ralnebex.redpacketui.ui.activity.RPRecordActivity;
import com.ralnebex.redpacketui.ui.activity.RPWebViewActivity;

import cn.com.galnevan.ydpt.home.MPApplication;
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

/** The wallet pages nothing in the chat opens: binding a card and the pay password, the records, the help pages. */
@RunWith(RobolectricTestRunner.class)
@Config(application = MPApplication.class)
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
    public void bindsACardSetsThePayPasswordAndListsBranches() throws Exception {
        RPHarness.signIn(RPHarness.WANG);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RPBankCardActivity.class);
        intent.putExtra("bind_from_tag", 2);
        RPBankCardActivity bind = Robolectric.buildActivity(RPBankCardActivity.class, intent).setup().get();
        List<EditText> form = fields(bind);
        form.get(0).setText("招商银行");
        form.get(1).setText("1234");
        form.get(2).setText("王五");
        form.get(3).setText("13800000003");
        click(bind, "添加银行卡");
        CalendarLogin.settle();
        assertTrue(shown(bind), shown(bind).contains("银行卡号不正确"));
        form.get(1).setText("6225880012345678");
        click(bind, "添加银行卡");
        CalendarLogin.settle();
        assertTrue(bind.isFinishing());

        intent.putExtra("bind_from_tag", 3);
        RPBankCardActivity pwd = Robolectric.buildActivity(RPBankCardActivity.class, intent).setup().get();
        CalendarLogin.settle();
        fields(pwd).get(1).setText("246810");
        click(pwd, "设置支付密码");
        CalendarLogin.settle();
        assertTrue(pwd.isFinishing());

        // The wallet now withdraws: a card and a password are there.
        final String[] next = new String[1];
        new CardInfoPresenter(RuntimeEnvironment.getApplication(), new CardInfoCallBack() {
            public void toWithdrawMoney(WithdrawInfo info) {
                next[0] = "withdraw " + info.bankName + " " + info.cardSuffix;
            }

            public void toBindBankCard(int type) {
                next[0] = "bind " + type;
            }

            public void onInfoError(String code, String message) {
                next[0] = message;
            }
        }).getUserCardInfo();
        CalendarLogin.settle();
        assertEquals("withdraw 招商银行 5678", next[0]);

        // Branch names lose the bank company's name they share.
        final List<String> branches = new ArrayList<>();
        final String[] company = new String[1];
        BankCardInfoPresenter banks = new BankCardInfoPresenter(RuntimeEnvironment.getApplication(), new BankInfoCallback() {
            public void showProvinceList(ArrayList<BankInfo> list) {
            }

            public void showCityList(ArrayList<BankInfo> list) {
            }

            public void showBankBranchList(ArrayList<BankInfo> list, String companyName) {
                company[0] = companyName;
                for (BankInfo b : list) branches.add(b.branchName);
            }

            public void onBankInfoError(String code, String message) {
            }
        });
        banks.loadBankBranch("招商银行", "11", "1101", 296);
        CalendarLogin.settle();
        assertEquals("招商银行股份有限公司", company[0]);
        assertEquals(java.util.Arrays.asList("北京分行", "北京朝阳支行"), branches);
    }

    @Test
    public void recordsListReceivedAndSentPackets() throws Exception {
        RPHarness.peerPays(RPHarness.LI, "654321", new org.json.JSONObject().put("chatType", 1).put("toUserId", RPHarness.ZHANG).put("redPacketAmount", "1.11"));
        RPHarness.signIn(RPHarness.LI);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RPRecordActivity.class);
        intent.putExtra("user_name", "李四");
        RPRecordActivity records = Robolectric.buildActivity(RPRecordActivity.class, intent).setup().get();
        CalendarLogin.settle();
        assertTrue(shown(records), shown(records).contains("李四共收到"));
        records.getSupportFragmentManager().beginTransaction().replace(R.id.record_fragment_container,
                com.ralnebex.redpacketui.ui.fragment.SendRecordFragment.newInstance("李四", "none")).commitNow();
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
