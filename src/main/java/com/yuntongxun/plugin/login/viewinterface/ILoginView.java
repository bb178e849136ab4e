/*
 * Extends the login callbacks with screen-side results for the user image, environment
 * configuration and verification code requests.
 */
package com.yuntongxun.plugin.login.viewinterface;

import com.yuntongxun.plugin.greendao3.dao.logindao.bean.RXVoipUserInfo;

public interface ILoginView extends ILoginBase {

    void showLoginImage(RXVoipUserInfo voipUser);

    void onEnvironmentConfigSuccess();

    void onEnvironmentConfigFailed(String errorCode, String errorDescribe);

    void getVerifyCodeSuccess();

    void getVerifyCodeFailed(String errorCode, String errorDescribe);
}
