package com.yuntongxun.plugin.login.loginconfig;

/**
 * What the account plug-in does after a login: the activity it opens (the platform home by
 * default).
 */
public class LoginConfig {

    private static final LoginConfig INSTANCE = new LoginConfig();

    private String skipPath = "cn.com.galnevan.ydpt.home.action.HomeReactAction";

    public static LoginConfig getInstance() {
        return INSTANCE;
    }

    public String getSkipPath() {
        return skipPath;
    }
}
