/* Stand-in for the IM cloud SDK (com.yuntongxun.ecsdk): what an account logs in with. */
package com.yuntongxun.ecsdk;

import android.content.Context;
import android.text.TextUtils;

public class ECInitParams {

    public enum LoginMode { AUTO, FORCE_LOGIN }

    public enum LoginAuthType { NORMAL_AUTH, PASSWORD_AUTH, MD5_TOKEN_AUTH }

    private Context context;
    private String userid;
    private String appKey;
    private String token;
    private String pwd;
    private LoginMode mode = LoginMode.AUTO;
    private LoginAuthType authType = LoginAuthType.NORMAL_AUTH;

    public static ECInitParams createParams() {
        return new ECInitParams();
    }

    public void setContext(Context context) { this.context = context; }
    public Context getContext() { return context; }
    public void setUserid(String userid) { this.userid = userid; }
    public String getUserid() { return userid; }
    public void setAppKey(String appKey) { this.appKey = appKey; }
    public String getAppKey() { return appKey; }
    public void setToken(String token) { this.token = token; }
    public void setPwd(String pwd) { this.pwd = pwd; }
    public String getPwd() { return pwd; }
    public void setMode(LoginMode mode) { this.mode = mode; }
    public LoginMode getMode() { return mode; }
    public void setAuthType(LoginAuthType authType) { this.authType = authType; }
    public LoginAuthType getAuthType() { return authType; }

    /** True when the account and the application key are set, and the password for password log-in. */
    public boolean validate() {
        if (TextUtils.isEmpty(userid) || TextUtils.isEmpty(appKey)) return false;
        return authType != LoginAuthType.PASSWORD_AUTH || !TextUtils.isEmpty(pwd);
    }
}
