/*
 * Gives shared access to stored VoIP user records through a single DaoHelper created lazily by
 * getInstance. initDao takes its DAO from DaoMasterHelper, and resetDao clears the cached instance
 * so the next getInstance call builds a new one.
 */
package com.yuntongxun.plugin.greendao3.dao.logindao;

import com.yuntongxun.plugin.greendao3.dao.logindao.bean.RXVoipUserInfo;
import com.yuntongxun.plugin.greendao3.helper.DaoHelper;
import com.yuntongxun.plugin.greendao3.helper.DaoMasterHelper;

import org.greenrobot.greendao.AbstractDao;

public class DBRXVoipUserInfoTools extends DaoHelper<RXVoipUserInfo> {

    private static DBRXVoipUserInfoTools mInstance;

    private DBRXVoipUserInfoTools() {
    }

    public static DBRXVoipUserInfoTools getInstance() {
        // Checks once without the lock and again inside it, so concurrent first calls create only
        // one instance.
        if(mInstance == null) {
            synchronized (DBRXVoipUserInfoTools.class){
                if(mInstance == null) {
                    mInstance = new DBRXVoipUserInfoTools();
                }
            }
        }
        return mInstance;
    }

    @Override
    protected AbstractDao initDao() {
        return DaoMasterHelper.getInstance().getDao(RXVoipUserInfo.class);
    }

    @Override
    protected void resetDao() {
        mInstance = null;
    }
}
