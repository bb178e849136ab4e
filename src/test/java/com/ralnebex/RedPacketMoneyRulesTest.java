package com.ralnebex;

import com.ralnebex.redpacketsdk.RPValueCallback;
import com.ralnebex.redpacketsdk.bean.RedPacketInfo;
import com.ralnebex.redpacketsdk.callback.ReceivePacketCallback;
import com.ralnebex.redpacketsdk.model.impl.RedPacketIdFetcher;
import com.ralnebex.redpacketsdk.model.impl.SendMoneyModelImpl;
import com.ralnebex.redpacketsdk.presenter.impl.ReceivePacketPresenter;

import cn.com.galnevan.ydpt.home.MPApplication;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;

import java.math.BigDecimal;

import start.CalendarLogin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The money rules behind the packets: shares add up, limits hold, and each refusal has its reason. */
@RunWith(RobolectricTestRunner.class)
@Config(application = MPApplication.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class RedPacketMoneyRulesTest {

    /** The answer of a call: the value, or "error code". */
    private static String answer;

    private static final RPValueCallback<String> TO_ANSWER = new RPValueCallback<String>() {
        @Override
        public void onSuccess(String value) {
            answer = value;
        }

        @Override
        public void onError(String errorCode, String errorMsg) {
            answer = "error " + errorCode;
        }
    };

    private static String pay(RedPacketInfo info) throws InterruptedException {
        new RedPacketIdFetcher(RuntimeEnvironment.getApplication(), TO_ANSWER).fetch();
        CalendarLogin.settle();
        info.redPacketId = answer;
        new SendMoneyModelImpl(RuntimeEnvironment.getApplication(), TO_ANSWER).sendMoney(info);
        CalendarLogin.settle();
        return answer;
    }

    private static RedPacketInfo packet(int chatType, String type, String amount, int count) {
        RedPacketInfo info = new RedPacketInfo();
        info.chatType = chatType;
        info.groupMoneyType = type;
        info.redPacketAmount = amount;
        info.totalCount = count;
        info.toGroupId = "g-office";
        info.payPwd = "123456";
        return info;
    }

    /** Grabs a share as the account: its amount, or "error code". */
    private static String grab(String account, String id) throws Exception {
        RPHarness.signIn(account);
        RedPacketInfo info = new RedPacketInfo();
        info.redPacketId = id;
        info.groupMoneyType = "rand";
        new ReceivePacketPresenter(RuntimeEnvironment.getApplication(), new ReceivePacketCallback() {
            public void showAveragePacketOut() {
                answer = "error out";
            }

            public void showRandomPacketOut() {
                answer = "error out";
            }

            public void onReceivePacketError(String code, String message) {
                answer = "error " + code;
            }

            public void showReceivePacket(String sendId, String amount) {
                answer = amount;
            }
        }).receiveMoney(info);
        CalendarLogin.settle();
        return answer;
    }

    @Test
    public void randomSharesAddUpAndEachAccountGrabsOnce() throws Exception {
        RPHarness.signIn(RPHarness.ZHANG);
        double before = RPHarness.balance();
        String id = pay(packet(2, "rand", "1.00", 3));
        assertEquals(before - 1.00, RPHarness.balance(), 0.001);
        BigDecimal sum = BigDecimal.ZERO;
        for (String account : new String[]{RPHarness.LI, RPHarness.WANG, RPHarness.ZHANG}) {
            String share = grab(account, id);
            assertTrue(share, new BigDecimal(share).compareTo(new BigDecimal("0.01")) >= 0);
            sum = sum.add(new BigDecimal(share));
        }
        assertEquals(new BigDecimal("1.00"), sum);
        assertEquals("error 3012", grab(RPHarness.LI, id));

        RPHarness.signIn(RPHarness.ZHANG);
        String avg = pay(packet(2, "avg", "0.04", 2));
        assertEquals("0.02", grab(RPHarness.LI, avg));
        assertEquals("0.02", grab(RPHarness.WANG, avg));
        assertEquals("error out", grab(RPHarness.ZHANG, avg));
    }

    @Test
    public void limitsAndReceiversAreChecked() throws Exception {
        RPHarness.signIn(RPHarness.ZHANG);
        double before = RPHarness.balance();
        assertEquals("error 1005", pay(packet(1, null, "200.01", 1)));
        assertEquals("error 1004", pay(packet(1, null, "0", 1)));
        assertEquals("error 1004", pay(packet(1, null, "1.001", 1)));
        assertEquals("error 1006", pay(packet(2, "rand", "0.02", 3)));
        assertEquals("error 1007", pay(packet(2, "avg", "0.10", 3)));
        RedPacketInfo wrongPwd = packet(2, "rand", "1.00", 1);
        wrongPwd.payPwd = "12345";
        assertEquals("error 3003", pay(wrongPwd));
        assertEquals(before, RPHarness.balance(), 0.001);

        RedPacketInfo single = packet(1, null, "0.50", 1);
        single.toUserId = RPHarness.LI;
        String id = pay(single);
        assertEquals("error 3017", grab(RPHarness.ZHANG, id));
        assertEquals("error 3017", grab(RPHarness.WANG, id));
        assertEquals("0.50", grab(RPHarness.LI, id));

        RPHarness.signIn(RPHarness.ZHANG);
        RedPacketInfo exclusive = packet(2, "member", "0.30", 1);
        exclusive.specialUserId = RPHarness.WANG;
        String forWang = pay(exclusive);
        assertEquals("error 3018", grab(RPHarness.LI, forWang));
        assertEquals("0.30", grab(RPHarness.WANG, forWang));

        // A paid id cannot pay twice.
        RPHarness.signIn(RPHarness.ZHANG);
        RedPacketInfo again = packet(2, "rand", "0.10", 1);
        again.redPacketId = forWang;
        new SendMoneyModelImpl(RuntimeEnvironment.getApplication(), TO_ANSWER).sendMoney(again);
        CalendarLogin.settle();
        assertEquals("error 1003", answer);
    }
}
