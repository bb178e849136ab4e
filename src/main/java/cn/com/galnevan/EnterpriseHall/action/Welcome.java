package cn.com.galnevan.EnterpriseHall.action;

import android.content.Intent;
import android.os.Bundle;

import cn.com.galnevan.EnterpriseHall.core.BaseActivity;

/**
 * The launcher: opens the login screen (or Home, when a login in this
 * process has it running), passing on the extras of a tapped notification.
 */
public class Welcome extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = new Intent(this, application.chatEnabled && application.isLogin() ? Home.class : PswdLogin.class);
        if (getIntent().getExtras() != null) {
            intent.putExtras(getIntent().getExtras());
        }
        startActivity(intent);
        finish();
    }
}
