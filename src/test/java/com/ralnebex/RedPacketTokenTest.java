package com.ralnebex;

import com.ralnebex.redpacketsdk.RPValueCallback;
import com.ralnebex.redpacketsdk.bean.TokenData;
import com.ralnebex.redpacketsdk.presenter.impl.RPAuthTokenPresenter;
import com.ralnebex.redpacketsdk.utils.RPPreferenceManager;

import cn.com.galnevan.ydpt.home.MPApplication;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;

import start.CalendarLogin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Initialising the SDK and getting a red-packet token with the host app's sign. */
@RunWith(RobolectricTestRunner.class)
@Config(application = MPApplication.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class RedPacketTokenTest {

    @Test
    public void signGivesATokenKeptUntilTheAccountChanges() throws Exception {
        RPHarness.signIn(RPHarness.ZHANG);
        assertNull(RPHarness.lastError);
        String token = RPPreferenceManager.getInstance().getRPToken();
        assertFalse(token.isEmpty());
        assertEquals(RPHarness.ZHANG, RPPreferenceManager.getInstance().getAppUserId());
        assertEquals("企业钱包服务", RPPreferenceManager.getInstance().getOwnerName());
        assertTrue(RPHarness.balance() >= 0);

        // The same account keeps its token; another account gets its own.
        RPHarness.signIn(RPHarness.ZHANG);
        assertEquals(token, RPPreferenceManager.getInstance().getRPToken());
        RPHarness.signIn(RPHarness.LI);
        assertNotEquals(token, RPPreferenceManager.getInstance().getRPToken());
        assertTrue(RPHarness.balance() >= 0);
        assertNull(RPHarness.lastError);

        // A sign that does not match is refused.
        final String[] error = new String[1];
        TokenData forged = RPHarness.token(RPHarness.ZHANG);
        forged.authPartner = "rp-partner-01";
        forged.timestamp = "1";
        forged.authSign = "0000";
        new RPAuthTokenPresenter(RuntimeEnvironment.getApplication(), new RPValueCallback() {
            @Override
            public void onSuccess(Object value) {
                error[0] = "issued";
            }

            @Override
            public void onError(String errorCode, String errorMsg) {
                error[0] = errorCode;
            }
        }).initAuthToken(forged);
        CalendarLogin.settle();
        assertEquals("1010", error[0]);
    }
}
