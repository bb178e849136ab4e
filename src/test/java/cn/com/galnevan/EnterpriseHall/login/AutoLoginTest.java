package cn.com.galnevan.EnterpriseHall.login;

import android.content.Context;
import android.content.Intent;

import cn.com.galnevan.EnterpriseHall.R;
import cn.com.galnevan.EnterpriseHall.action.PswdLogin;
import cn.com.galnevan.EnterpriseHall.service.ApiClient;
import cn.com.galnevan.EnterpriseHall.util.PreferenceUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;

/**
 * Auto-login with the saved password. A device whose last login saved the password (with a bound
 * phone number) offers "tap to log in", and the tap goes straight to Home.
 */
@RunWith(RobolectricTestRunner.class)
public class AutoLoginTest {

    @Test
    public void savedPasswordLogsInWithOneTap() throws Exception {
        LoginTestSupport.startServer();
        Context app = RuntimeEnvironment.getApplication();
        // what the last login left on this device
        Map<String, Object> fields = new HashMap<String, Object>();
        fields.put("DeviceSN", "EH-PHONE-0007");
        fields.put("Account", "ptr/zhangsan");
        fields.put("Password", "Zs#2026pass");
        String token = new JSONObject(ApiClient.getInstance().postSync("User/VerifyLogin", fields).toString())
                .getJSONObject("Data").getString("Token");
        PreferenceUtils.put(app, "AccessToken", token);
        PreferenceUtils.put(app, "AutoLogin", true);
        PreferenceUtils.put(app, "Password", "Zs#2026pass");
        PreferenceUtils.put(app, "IsBindPhoneNumber", true);
        PreferenceUtils.put(app, "PhoneNumber", "13800000001");

        PswdLogin login = LoginTestSupport.launch("EH-PHONE-0007");
        LoginTestSupport.waitForText(login, R.id.tv_unlock_device, "Tap to log in");
        login.findViewById(R.id.tv_unlock_device).performClick();

        LoginTestSupport.waitForStart(login, "cn.com.galnevan.EnterpriseHall.action.Home");
    }
}
