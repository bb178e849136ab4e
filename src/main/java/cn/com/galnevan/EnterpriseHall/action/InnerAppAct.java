/*
 * Wraps the embedded web app screen InnerAppCordovaAct as the only tab of a TabHost inside this
 * activity group, under a top bar with a back button. The launching intent picks one of two modes:
 * an AppInfo extra passes that app's id with optional OpenUrl and RequestParams, while an AppTitle
 * extra passes the fixed id SystemNotice with optional Token and RequestUrl. The back key and the
 * back button both close the screen with a right-sliding exit.
 */
package cn.com.galnevan.EnterpriseHall.action;

import android.app.ActivityGroup;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.widget.TabHost;

import cn.com.galnevan.EnterpriseHall.R;
import cn.com.galnevan.EnterpriseHall.model.AppInfo;
import cn.com.galnevan.EnterpriseHall.util.ActivityHelper;
import cn.com.galnevan.EnterpriseHall.view.widget.CommonTopBar;

/**
 * 加载企业自建应用容器Activity
 */
public class InnerAppAct extends ActivityGroup implements CommonTopBar.OnLeftClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ActivityHelper.addActivity(this); // 添加此Activity进行统一管理

        setContentView(R.layout.inner_app_view);

        CommonTopBar topBar = (CommonTopBar) findViewById(R.id.backTopBar);
        topBar.setLeftImage(R.mipmap.back);
        topBar.setOnLeftClickListener(this);
        TabHost tabhost = (TabHost) findViewById(android.R.id.tabhost);

        // setup is given the group's local activity manager before a tab whose content is an
        // Intent can be added.
        tabhost.setup(getLocalActivityManager());
        String innerAppActStr = InnerAppAct.class.getSimpleName();
        TabHost.TabSpec spec = tabhost.newTabSpec(innerAppActStr);

        // 创建容器Activity的Intent
        Intent inner_intent = new Intent(this, InnerAppCordovaAct.class);

        if (getIntent().hasExtra("AppInfo")) {
            AppInfo appInfo = (AppInfo) getIntent().getSerializableExtra("AppInfo");
            // The title comes from the AppInfo; an empty or missing OpenUrl or RequestParams is
            // not forwarded, so the child uses /index.html and adds no request parameters.
            topBar.setTitle(appInfo.getAppName());

            String openUrl = "";
            if (getIntent().hasExtra("OpenUrl"))
                openUrl = getIntent().getStringExtra("OpenUrl");

            String requestParams = "";
            if (getIntent().hasExtra("RequestParams"))
                requestParams = getIntent().getStringExtra("RequestParams");

            // 传递AppId及自定义接入URL至容器类InnerAppCordovaAct
            inner_intent.putExtra("AppId", appInfo.getAppId());
            if (!TextUtils.isEmpty(openUrl))
                inner_intent.putExtra("OpenUrl", openUrl);

            if (!TextUtils.isEmpty(requestParams))
                inner_intent.putExtra("RequestParams", requestParams);

        } else if (getIntent().hasExtra("AppTitle")) {
            // The title comes from AppTitle, and the child is told to open the SystemNotice page;
            // empty Token and RequestUrl are not forwarded.
            topBar.setTitle(getIntent().getStringExtra("AppTitle"));

            String token = "";
            if (getIntent().hasExtra("Token"))
                token = getIntent().getStringExtra("Token");

            String url = "";
            if (getIntent().hasExtra("RequestUrl"))
                url = getIntent().getStringExtra("RequestUrl");

            // 传递AppId及Token、请求URL至容器类InnerAppCordovaAct
            inner_intent.putExtra("AppId", "SystemNotice");
            if (!TextUtils.isEmpty(token))
                inner_intent.putExtra("Token", token);

            if (!TextUtils.isEmpty(url))
                inner_intent.putExtra("RequestUrl", url);
        }

        // One tab with an empty indicator, selected at once, so the embedded screen fills the
        // content area.
        spec.setIndicator("");
        spec.setContent(inner_intent);
        tabhost.addTab(spec);
        tabhost.setCurrentTab(0);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Back key-down closes the screen with the slide animation, and the event is still passed
        // on to the superclass.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                onLeftClick();// 捕获返回键&按钮
            }
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public void onLeftClick() {
        finish();
        overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
    }
}
