package cn.com.galnevan.EnterpriseHall.settings;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.widget.EditText;

import cn.com.galnevan.EnterpriseHall.EHApplication;
import cn.com.galnevan.EnterpriseHall.R;
import cn.com.galnevan.EnterpriseHall.action.ModifyKeyPinAct;

import net.meldatec.sdk.SDK;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;


/** Change the security key's PIN; the key checks the old one. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class KeyPinTest {

    private ModifyKeyPinAct screen;

    @Before
    public void keyInserted() {
        System.setProperty("meldatec.key.present", "true");
        // Home makes the key SDK when it starts
        EHApplication.getInstance().secSdk = new SDK(EHApplication.getInstance(), null);
        screen = Robolectric.buildActivity(ModifyKeyPinAct.class).setup().get();
    }

    @After
    public void keyRemoved() {
        System.clearProperty("meldatec.key.present");
    }

    private String change(String old, String pin, String again) throws Exception {
        ((EditText) screen.findViewById(R.id.et_raw_keyPin)).setText(old);
        ((EditText) screen.findViewById(R.id.et_new_keyPin)).setText(pin);
        ((EditText) screen.findViewById(R.id.et_ensure_keyPin)).setText(again);
        screen.findViewById(R.id.btn_modify_keyPin).performClick();
        for (int i = 0; i < 50; i++) {
            ShadowLooper.idleMainLooper(50, java.util.concurrent.TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void changeThePin() throws Exception {
        String pin = System.getProperty("meldatec.key.pin", "12345678");
        assertEquals("PIN码修改成功", change(pin, "abc12345", "abc12345"));
        assertEquals(0, EHApplication.getInstance().secSdk.secCheckPIN("abc12345"));
        // the key keeps its PIN for the other tests of this run
        EHApplication.getInstance().secSdk.secChangePIN("abc12345", pin);
        // confirming hands the new PIN back to the calling screen
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("abc12345", shadowOf(screen).getResultIntent().getStringExtra("password"));
    }

    @Test
    public void wrongOldPinAndBadNewPinsAreRefused() throws Exception {
        assertEquals("PIN码不正确", change("00000000", "abc12345", "abc12345"));
        assertEquals("两次输入的新PIN码不一致", change("12345678", "abc12345", "abc12346"));
        assertEquals("新PIN码须同时包含字母和数字", change("12345678", "123456789", "123456789"));
        // a right PIN clears the key's count of wrong ones
        assertEquals(0, EHApplication.getInstance().secSdk.secCheckPIN("12345678"));
    }
}
