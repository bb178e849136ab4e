/*
 * Callback contract for a login flow: success with client info, failure with code and text, or
 * several enterprises to choose from.
 */
package com.yuntongxun.plugin.login.viewinterface;

import com.yuntongxun.plugin.greendao3.dao.logindao.bean.RXClientInfo;
import com.yuntongxun.plugin.login.net.model.ClientAuthMult;

import java.util.List;

public interface ILoginBase {

    void onLoginSuccess(RXClientInfo clientInfo);

    void onLoginFailed(String errorCode, String errorDescribe);

    void onLoginMultiEnterprise(List<ClientAuthMult> clientAuthMult);
}
