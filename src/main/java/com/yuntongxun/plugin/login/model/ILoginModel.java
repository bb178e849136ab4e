/*
 * Defines a login model that can store an authenticated client record and open the screen shown
 * after login.
 */
package com.yuntongxun.plugin.login.model;

import android.content.Context;

import com.yuntongxun.plugin.common.presentercore.model.BaseModel;
import com.yuntongxun.plugin.greendao3.dao.logindao.bean.RXClientInfo;

public interface ILoginModel extends BaseModel {

    long saveAccount(RXClientInfo clientInfo);


    void doLauncherAction(Context context);
}
