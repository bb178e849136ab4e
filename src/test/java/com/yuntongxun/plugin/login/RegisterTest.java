package com.yuntongxun.plugin.login;

import android.content.Intent;

import com.yuntongxun.plugin.common.R;
import com.yuntongxun.plugin.common.view.webview.BaseWebViewUI;
import com.yuntongxun.plugin.login.account.RegisterActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import cn.com.galnevan.ydpt.home.MPApplication;

import static com.yuntongxun.plugin.login.LoginFlow.click;
import static com.yuntongxun.plugin.login.LoginFlow.next;
import static com.yuntongxun.plugin.login.LoginFlow.toast;
import static com.yuntongxun.plugin.login.LoginFlow.type;
import static org.junit.Assert.assertEquals;

/** Register (the number check) and the user agreement page. */
@RunWith(RobolectricTestRunner.class)
@Config(application = MPApplication.class)
public class RegisterTest {

    @Test
    public void numberIsCheckedAndTheAgreementOpens() throws Exception {
        LoginFlow.start();
        RegisterActivity a = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        type(a, R.id.mobile, "1380000");
        click(a, R.id.register_button);
        assertEquals("手机号格式不正确", toast());
        click(a, R.id.tv_rongxin_useinfo);
        Intent page = next(a);
        assertEquals("file:///android_asset/ytx_agreement.html", page.getStringExtra(BaseWebViewUI.EXTRA_RAW_URL));
        assertEquals("《用户使用协议》", page.getStringExtra(BaseWebViewUI.EXTRA_TITLE));
    }
}
