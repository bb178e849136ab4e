package com.yuntongxun.plugin.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.yuntongxun.plugin.common.AppMgr;
import com.yuntongxun.plugin.common.RXConfig;

import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

import server.StubServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the account plug-in tests share: the stand-in server as the account PBS, the platform
 * home started (which sets its IM plug-in up), and typing, clicking and waiting on
 * the screens.
 */
final class LoginFlow {

    private LoginFlow() {
    }

    /** Points the plug-in at the stand-in server and starts the home, which sets the IM plug-in up. */
    static String start() throws Exception {
        String base = StubServer.start().baseUrl();
        System.setProperty("rx.pbs.url", base + "/");
        System.setProperty("ecsdk.url", base);
        RXConfig.BASE_URL = base + "/";
        cn.com.galnevan.ydpt.home.HomeTestSupport.startHome();
        // a fresh phone: nobody logged in before
        AppMgr.setHistoryAccount("");
        AppMgr.setPluginUser(null);
        return base;
    }

    /** The status code the PBS gives a login of account with password, asked over HTTP. */
    static String login(String account, String password) throws Exception {
        java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(RXConfig.BASE_URL + "common/login/clientAuth").openConnection();
        c.setDoOutput(true);
        String body = "{\"Request\":{\"head\":{},\"body\":{\"loginName\":\"" + account + "\",\"type\":\"1\",\"userpasswd\":\""
                + com.yuntongxun.plugin.common.common.utils.MD5Util.md5(password) + "\"}}}";
        c.getOutputStream().write(body.getBytes("UTF-8"));
        String reply = new java.util.Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A").next();
        return new org.json.JSONObject(reply).getJSONObject("Response").getJSONObject("head").getString("statusCode");
    }

    /** Runs the main looper until ok holds (answers come from the server's threads). */
    static void waitFor(String what, BooleanSupplier ok) throws InterruptedException {
        for (int i = 0; i < 300; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (ok.getAsBoolean()) return;
            Thread.sleep(20);
        }
        assertTrue("timed out waiting for " + what, ok.getAsBoolean());
    }

    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    static void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** The next activity the screen started (not counting permission requests), or null. */
    static Intent next(Activity a) {
        Intent i;
        do {
            i = shadowOf(a).getNextStartedActivity();
        } while (i != null && i.getComponent() == null && String.valueOf(i.getAction()).endsWith("REQUEST_PERMISSIONS"));
        return i;
    }

    /** The message of the dialog the screen shows last. */
    static String dialogMessage() {
        android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        android.widget.TextView t = d == null ? null : (android.widget.TextView) d.findViewById(com.yuntongxun.plugin.common.R.id.ytx_alert_msg_title);
        return t == null ? null : t.getText().toString();
    }
}
