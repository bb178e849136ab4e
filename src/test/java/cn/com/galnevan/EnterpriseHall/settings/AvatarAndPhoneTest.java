package cn.com.galnevan.EnterpriseHall.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.GridView;

import cn.com.galnevan.EnterpriseHall.EHApplication;
import cn.com.galnevan.EnterpriseHall.R;
import cn.com.galnevan.EnterpriseHall.action.AvatarChooseAct;
import cn.com.galnevan.EnterpriseHall.action.BindPhoneNumberAct;
import cn.com.galnevan.EnterpriseHall.action.ModifyPhoneNumberAct;
import cn.com.galnevan.EnterpriseHall.apps.AppsTestSupport;
import cn.com.galnevan.EnterpriseHall.db.UserDao;
import cn.com.galnevan.EnterpriseHall.util.PreferenceUtils;
import cn.com.galnevan.EnterpriseHall.view.widget.CommonTopBar;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.concurrent.Callable;

import server.EhHandler;

/** Choose an avatar (kept by the server) and change the phone number. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AvatarAndPhoneTest {

    @BeforeClass
    public static void server() throws Exception {
        AppsTestSupport.startServer();
    }

    private static String waitForAlert(final String not) throws Exception {
        AppsTestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
                return d != null && !(d instanceof android.app.ProgressDialog) && d.isShowing()
                        && !shadowOf(d).getMessage().toString().equals(not);
            }
        });
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void chooseAnAvatar() throws Exception {
        AppsTestSupport.login("ptr/zhangsan", "Zs#2026pass");
        AvatarChooseAct screen = Robolectric.buildActivity(AvatarChooseAct.class).setup().get();
        GridView grid = (GridView) screen.findViewById(R.id.avatar_grid);
        grid.performItemClick(null, 2, 2);
        ((CommonTopBar) screen.findViewById(R.id.commonTopBar)).rightText.performClick();
        assertEquals("头像设置成功", waitForAlert(""));
        assertEquals("3", new UserDao(screen).getAvatar("zhangsan"));
        assertEquals("3", EhHandler.userById("zhangsan").get("AvatarId").getAsString());
    }

    @Test
    public void changeThePhoneNumber() throws Exception {
        AppsTestSupport.login("ptr/wangwu", "Ww!2026pass");
        PreferenceUtils.put(EHApplication.getInstance(), "PhoneNumber", "13900000003");
        ModifyPhoneNumberAct screen = Robolectric.buildActivity(ModifyPhoneNumberAct.class).setup().get();
        assertEquals("13900000003", ((EditText) screen.findViewById(R.id.et_phone_number)).getText().toString());
        screen.findViewById(R.id.btn_get_verification_code).performClick();
        AppsTestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return EhHandler.lastSms("13900000003") != null;
            }
        });
        String sms = EhHandler.lastSms("13900000003");
        String code = sms.substring(sms.length() - 6);

        ((EditText) screen.findViewById(R.id.et_verification_code)).setText("000000".equals(code) ? "111111" : "000000");
        screen.findViewById(R.id.btn_verify).performClick();
        assertEquals("wrong verification code", waitForAlert(""));

        ((EditText) screen.findViewById(R.id.et_verification_code)).setText(code);
        screen.findViewById(R.id.btn_verify).performClick();
        assertEquals("手机号验证成功，请绑定新手机号", waitForAlert("wrong verification code"));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        Intent bind = shadowOf(screen).getNextStartedActivity();
        assertEquals(BindPhoneNumberAct.class.getName(), bind.getComponent().getClassName());
        assertTrue(bind.getBooleanExtra("isModify", false));
        assertTrue(screen.isFinishing());
    }
}
