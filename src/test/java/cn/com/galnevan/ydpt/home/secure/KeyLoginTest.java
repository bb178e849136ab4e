package cn.com.galnevan.ydpt.home.secure;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import cn.com.galnevan.ydpt.home.HomeTestSupport;
import cn.com.galnevan.ydpt.home.MPApplication;
import cn.com.galnevan.ydpt.home.R;
import cn.com.galnevan.ydpt.home.action.HomeReactAction;
import cn.com.galnevan.ydpt.home.action.secure.ModifyKeyPinAction;
import cn.com.galnevan.ydpt.home.dialog.KeyLoginDialog;
import galnevan.ydpt.base.frame.utils.PreferUtil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The platform home's security-key login with a PIN (KeyLoginManager and KeyLoginDialog):
 * the TF key is checked, its validity and binding asked of the server, the PIN checked and the
 * gateway logged in; a wrong PIN fails, the default PIN leads to changing it, a disabled key is
 * refused; key logout.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MPApplication.class)
public class KeyLoginTest {

    private HomeReactAction home;
    private final List<String> broadcasts = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        HomeTestSupport.startServer();
        System.setProperty("meldatec.key.present", "true");
        System.setProperty("meldatec.key.pin", "11223344");
        System.setProperty("meldatec.key.dn", "CN=zhangsan,E=zhangsan@corp.example");
        home = HomeTestSupport.startHome();
        HomeTestSupport.login(HomeTestSupport.ACCOUNT, HomeTestSupport.PASSWORD);
        home.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcasts.add(intent.getAction());
            }
        }, filter("cn.com.galnevan.key.login_success", "cn.com.galnevan.key.login_failure"));
    }

    @After
    public void tearDown() {
        System.clearProperty("meldatec.key.present");
        System.clearProperty("meldatec.key.sn");
    }

    private static IntentFilter filter(String... actions) {
        IntentFilter f = new IntentFilter();
        for (String a : actions) f.addAction(a);
        return f;
    }

    /** Inserts the key and waits until the dialog asks for the PIN or shows a key status. */
    private KeyLoginDialog insertKey(String keySn) throws Exception {
        System.setProperty("meldatec.key.sn", keySn);
        KeyLoginManager km = KeyLoginManager.newInstance(home, home);
        km.showAccessKeyDialog();
        km.secKeyIn();
        final KeyLoginDialog dialog = km.secLoginDialog;
        HomeTestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                String tip = text(dialog, R.id.tv_key_access_tip);
                return dialog.findViewById(R.id.line_keyPin).getVisibility() == View.VISIBLE
                        || tip.startsWith("该密钥");
            }
        });
        return dialog;
    }

    private static String text(KeyLoginDialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    private void enterPin(final KeyLoginDialog dialog, String pin, final String expected) throws Exception {
        ((EditText) dialog.findViewById(R.id.et_pin)).setText(pin);
        dialog.findViewById(R.id.rl_ensure).performClick();
        HomeTestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text(dialog, R.id.tv_sec_state).equals(expected);
            }
        });
    }

    @Test
    public void keyLoginWithPinThenLogout() throws Exception {
        KeyLoginDialog dialog = insertKey("TF-1001");
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.line_keyPin).getVisibility());
        assertEquals("zhangsan@corp.example", PreferUtil.getString("DomainEmail", ""));

        enterPin(dialog, "00000000", home.getString(R.string.check_pin_error));
        assertFalse(PreferUtil.getBoolean("KeyHasLogin", false));

        enterPin(dialog, "11223344", home.getString(R.string.key_login_success));
        assertTrue(PreferUtil.getBoolean("KeyHasLogin", false));
        assertEquals("TF", PreferUtil.getString("KeyType", ""));
        HomeTestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return broadcasts.size() == 2;
            }
        });
        // the wrong PIN was reported as a failure, the right one as a success
        assertEquals("cn.com.galnevan.key.login_failure", broadcasts.get(0));
        assertEquals("cn.com.galnevan.key.login_success", broadcasts.get(1));
        assertFalse(dialog.isShowing());

        // a wrong PIN after that key login ends (logout done, ensure usable) with no success after the failure
        KeyLoginManager again = KeyLoginManager.newInstance(home, home);
        again.showInputKeyPinDialog();
        final KeyLoginDialog second = again.secLoginDialog;
        enterPin(second, "00000000", home.getString(R.string.check_pin_error));
        HomeTestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return second.findViewById(R.id.rl_ensure).isClickable();
            }
        });
        assertEquals("cn.com.galnevan.key.login_failure", broadcasts.get(broadcasts.size() - 1));
        assertEquals(3, broadcasts.size());
        assertFalse(PreferUtil.getBoolean("KeyHasLogin", false));
        enterPin(second, "11223344", home.getString(R.string.key_login_success)); // resets the key's wrong-PIN count
        HomeTestSupport.waitFor(() -> !second.isShowing());

        KeyLoginManager.newInstance(home, home).secLogout();
        assertFalse(PreferUtil.getBoolean("KeyHasLogin", false));
        assertEquals("", PreferUtil.getString("KeySN", ""));
    }

    @Test
    public void defaultPinLeadsToChangingIt() throws Exception {
        System.setProperty("meldatec.key.pin", "88888888");
        KeyLoginDialog dialog = insertKey("TF-1001");
        enterPin(dialog, "88888888", home.getString(R.string.modify_init_password_alert));
        assertFalse(PreferUtil.getBoolean("KeyHasLogin", false));
        dialog.findViewById(R.id.rl_ensure).performClick();
        assertEquals(ModifyKeyPinAction.class.getName(),
                shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void keysTheServerDoesNotAcceptAreRefused() throws Exception {
        KeyLoginDialog disabled = insertKey("TF-3001");
        assertEquals(home.getString(R.string.error_sec_key_status_2), text(disabled, R.id.tv_key_access_tip));
        disabled.dismiss();
        KeyLoginDialog unknown = insertKey("TF-0404");
        assertEquals(home.getString(R.string.error_sec_key_status_4), text(unknown, R.id.tv_key_access_tip));
    }
}
