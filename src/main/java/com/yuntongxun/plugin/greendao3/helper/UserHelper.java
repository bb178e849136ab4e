/*
 * Supplies the current user's client record, kept in one static field that every caller shares.
 * With caching on, the database is queried only when nothing is held or the held account differs
 * from the current user id. With caching off, it is queried every time. Each non-null result has
 * initPluginUser called on it before it is returned.
 */
package com.yuntongxun.plugin.greendao3.helper;

import com.yuntongxun.plugin.common.AppMgr;
import com.yuntongxun.plugin.common.common.utils.LogUtil;
import com.yuntongxun.plugin.greendao3.dao.logindao.DBRXClientInfoTools;
import com.yuntongxun.plugin.greendao3.dao.logindao.bean.RXClientInfo;

public class UserHelper {

    private static volatile UserHelper instance;

    private static RXClientInfo mClientInfo;

    private static final String TAG = "UserHelper";

    public static UserHelper getInstance() {
        if (instance == null) {
            synchronized (UserHelper.class) {
                if (instance == null) {
                    instance = new UserHelper();
                }
            }
        }
        return instance;
    }

    public static RXClientInfo getClientInfo() {
        return getClientInfo(true);
    }

    public static RXClientInfo getClientInfo(boolean cache) {
        if (cache) {
            // For example, after the current user id changes, the account check fails and the new
            // user's record replaces the cached one. A null query result leaves the field null, so
            // the next call queries again.
            if (mClientInfo == null || !mClientInfo.getAccount().equals(AppMgr.getUserId())) {
                mClientInfo = DBRXClientInfoTools.getInstance().queryClientInfo(AppMgr.getUserId());
            }
        } else {
            mClientInfo = DBRXClientInfoTools.getInstance().queryClientInfo(AppMgr.getUserId());
        }
        if (mClientInfo != null) {
            mClientInfo.initPluginUser();
            LogUtil.d(TAG, "[getClientInfo] cache " + cache + " clientInfo " + mClientInfo.toString());
        }
        return mClientInfo;

    }

}
