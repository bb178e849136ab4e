/*
 * Checks and removes read-status rows for messages, keyed by message id. It uses the same
 * lazy-singleton DaoHelper pattern, with the DAO supplied by DaoMasterHelper and resetDao clearing
 * the instance.
 */
package com.yuntongxun.plugin.greendao3.dao.imdao.dbtools;

import com.yuntongxun.plugin.greendao3.dao.imdao.bean.RXReadStatus;
import com.yuntongxun.plugin.greendao3.dao.imdao.bean.RXReadStatusDao;
import com.yuntongxun.plugin.greendao3.helper.DaoHelper;
import com.yuntongxun.plugin.greendao3.helper.DaoMasterHelper;

import java.util.List;

import org.greenrobot.greendao.AbstractDao;

/**
 * 单聊已读查询管理
 */

public class DBRXReadStatusTools extends DaoHelper<RXReadStatus> {

    private DBRXReadStatusTools() {
    }

    private static volatile DBRXReadStatusTools mInstance;

    public static DBRXReadStatusTools getInstance() {
        if (mInstance == null) {
            synchronized (DBRXReadStatusTools.class) {
                if (mInstance == null) {
                    mInstance = new DBRXReadStatusTools();
                }
            }
        }
        return mInstance;
    }

    @Override
    protected AbstractDao initDao() {
        return DaoMasterHelper.getInstance().getDao(RXReadStatus.class);
    }

    @Override
    protected void resetDao() {
        mInstance = null;
    }

    /**
     * Returns true as soon as any row with that message id exists; the row contents are never
     * read. A null or empty result gives false.
     */
    public boolean getMsgIdReadStatus(String messageId) {
        List<RXReadStatus> query = query(RXReadStatusDao.Properties.MsgId.eq(messageId));
        if(query != null && query.size()>0){
            return true;
        }else{
            return false;
        }
    }

    public void delMsgIdReadStatus(String messageId) {
        List<RXReadStatus> query = query(RXReadStatusDao.Properties.MsgId.eq(messageId));
        if(query != null && query.size()>0){
            // Deletes every row with this message id in one call.
            delete(query);
        }
    }
}
