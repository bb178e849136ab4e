/*
 * Callbacks a host registers to hear of a profile update, clear chat records and report back
 * through the nested callback, and handle three click events.
 */
package com.yuntongxun.plugin.login.common;

import android.app.Activity;
import android.content.Context;

import com.yuntongxun.plugin.greendao3.dao.logindao.bean.RXClientInfo;

public interface IUserListener {
    void onUpdateClientInfo(RXClientInfo clientInfo);

    void onClearChatRecord(UserClearChatRecordCallBack onOverListener);

    void onPhotoClicked(Context context);

    void onFavoriteClicked(Context context);

    void onMoneyClicked(Activity activity);

    interface UserClearChatRecordCallBack {
        void onOver();
    }
}
