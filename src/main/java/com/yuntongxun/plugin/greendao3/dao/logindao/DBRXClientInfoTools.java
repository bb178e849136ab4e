/*
 * Gives process-wide access to stored client-info records through one lazily created DaoHelper,
 * plus a lookup by account. getInstance creates the instance on first use, initDao takes its DAO
 * from DaoMasterHelper, and resetDao drops the instance so the next getInstance call builds a new
 * one.
 */
package com.yuntongxun.plugin.greendao3.dao.logindao;

import com.yuntongxun.plugin.greendao3.dao.logindao.bean.RXClientInfo;
import com.yuntongxun.plugin.greendao3.dao.logindao.bean.RXClientInfoDao;
import com.yuntongxun.plugin.greendao3.helper.DaoHelper;
import com.yuntongxun.plugin.greendao3.helper.DaoMasterHelper;

import java.util.List;

import org.greenrobot.greendao.AbstractDao;

public class DBRXClientInfoTools extends DaoHelper<RXClientInfo> {

    /**
     * Volatile, so the double-checked creation in getInstance never publishes a partly built
     * instance to other threads.
     */
    private static volatile DBRXClientInfoTools mInstance;

    private DBRXClientInfoTools() {
    }

    public static DBRXClientInfoTools getInstance() {
        if(mInstance == null) {
            synchronized (DBRXClientInfoTools.class){
                if(mInstance == null) {
                    mInstance = new DBRXClientInfoTools();
                }
            }
        }
        return mInstance;
    }

    @Override
    protected AbstractDao initDao() {
        return DaoMasterHelper.getInstance().getDao(RXClientInfo.class);
    }

    @Override
    protected void resetDao() {
        // Only the cached singleton is cleared; the next getInstance call creates a fresh helper
        // with a newly obtained DAO.
        mInstance = null;
    }

    public RXClientInfo queryClientInfo(String account) {
        // If several records share the account, only the first one returned by the query is used;
        // an empty or null result gives null.
        List<RXClientInfo> clientInfos = query(RXClientInfoDao.Properties.Account.eq(account));
        if(clientInfos != null && clientInfos.size() > 0) {
            return clientInfos.get(0);
        }
        return null;
    }
}
