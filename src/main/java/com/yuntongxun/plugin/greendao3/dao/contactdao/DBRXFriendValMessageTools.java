package com.yuntongxun.plugin.greendao3.dao.contactdao;

import android.database.Cursor;

import com.yuntongxun.plugin.common.RongXinApplicationContext;
import com.yuntongxun.plugin.common.common.utils.LogUtil;
import com.yuntongxun.plugin.greendao3.dao.contactdao.bean.RXFriendValMessage;
import com.yuntongxun.plugin.greendao3.dao.contactdao.bean.RXFriendValMessageDao;
import com.yuntongxun.plugin.greendao3.helper.DaoHelper;
import com.yuntongxun.plugin.greendao3.helper.DaoMasterHelper;
import com.yuntongxun.plugin.greendao3.helper.RXEmployeeDao;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.query.DeleteQuery;
import org.greenrobot.greendao.query.WhereCondition;

/**
 * Helper for friend verification messages, held as a lazily created shared instance like
 * DBRXFriendTools.
 */
public class DBRXFriendValMessageTools extends DaoHelper<RXFriendValMessage> {
    public static DBRXFriendValMessageTools instance;

    public static DBRXFriendValMessageTools getInstance() {
        if (null == instance) {
            instance = new DBRXFriendValMessageTools();
        }
        return instance;
    }

    @Override
    public AbstractDao<RXFriendValMessage, ?> initDao() {
        return DaoMasterHelper.getInstance().getDao(RXFriendValMessage.class);
    }

    @Override
    public void resetDao() {
        instance = null;
    }

    /**
     * Builds the list from a join with RXEMPLOYEE. Column positions in the SELECT must match the
     * cu.getXxx(n) indexes below.
     */
    public List<RXFriendValMessage> queryFriendValMessageList() {
        List<RXFriendValMessage> list = new ArrayList<>();
        if (dao == null) {
            return list;
        }
        Cursor cu = null;
        try {
            StringBuffer sb = new StringBuffer();
            sb.append("SELECT ");
            sb.append("FRIEND_VAL_MESSAGE." + RXFriendValMessageDao.Properties.Account.columnName);
            sb.append(",");//0->"account"
            sb.append("FRIEND_VAL_MESSAGE." + RXFriendValMessageDao.Properties.Status.columnName);
            sb.append(",");//1->"status"
            sb.append("FRIEND_VAL_MESSAGE." + RXFriendValMessageDao.Properties.Message.columnName);
            sb.append(",");//2->"message"
            sb.append("FRIEND_VAL_MESSAGE." + RXFriendValMessageDao.Properties.Time.columnName);
            sb.append(",");//3->"time"
            sb.append("RXEMPLOYEE." + RXEmployeeDao.Properties.Unm.columnName);
            sb.append(","); //4->"name"
            sb.append("RXEMPLOYEE." + RXEmployeeDao.Properties.Sex.columnName);
            sb.append(",");   //5->"sex"
            sb.append("RXEMPLOYEE." + RXEmployeeDao.Properties.Url.columnName);
            sb.append(","); //6->"photo"
            sb.append("RXEMPLOYEE." + RXEmployeeDao.Properties.Md5.columnName);
            sb.append(" ");   //7->"photo_md5"

            // LEFT OUTER JOIN keeps messages from accounts with no employee row; name, sex and
            // photo fields are then null.
            sb.append("FROM FRIEND_VAL_MESSAGE LEFT OUTER JOIN RXEMPLOYEE ON "
                    + "FRIEND_VAL_MESSAGE." + RXFriendValMessageDao.Properties.Account.columnName
                    + " = "
                    + "RXEMPLOYEE." + RXEmployeeDao.Properties.Account.columnName + " ");
            sb.append("ORDER BY ");
            // Newest messages come first.
            sb.append("FRIEND_VAL_MESSAGE." + RXFriendValMessageDao.Properties.Time.columnName + " DESC ");

            cu = dao.getSession().getDatabase().rawQuery(sb.toString()
                    , null);
            if (cu != null) {
                if (cu.getCount() > 0) {
                    while (cu.moveToNext()) {
                        RXFriendValMessage message = new RXFriendValMessage();
                        message.setAccount(cu.getString(0));
                        message.setStatus(cu.getInt(1));
                        message.setMessage(cu.getString(2));
                        message.setTime(cu.getString(3));
                        message.setUserName(cu.getString(4));
                        message.setSex(cu.getString(5));
                        message.setUrl(cu.getString(6));
                        message.setPhotoMD5(cu.getString(7));
                        list.add(message);
                    }
                }
            }
        } catch (Exception e) {
            // On any error, the rows read so far are still returned.
            LogUtil.e(getClass().getName(), " " + e.toString());
        } finally {
            // Closes the cursor on success and failure alike.
            if (cu != null) {
                cu.close();
            }
        }

        return list;
    }

    /**
     * 删除验证信息
     *
     * @param account
     */
    public void deleteFriendValMessage(String account) {
        // Deletes every message for the account. Entities greenDAO already loaded stay cached and
        // are not detached.
        if (dao == null) {
            return;
        }
        WhereCondition whereCondition = RXFriendValMessageDao.Properties.Account.eq(account);
        final DeleteQuery<?> query = dao.queryBuilder()
                .where(whereCondition)
                .buildDelete();
        query.executeDeleteWithoutDetachingEntities();
    }

    /**
     * 获取验证信息
     *
     * @param account
     */
    public RXFriendValMessage queryValMessageByAccount(String account) {
        if (dao == null) {
            return null;
        }
        WhereCondition whereCondition = RXFriendValMessageDao.Properties.Account.eq(account);
        // Returns the first match when several rows share the account, and null when there are
        // none.
        List<RXFriendValMessage> list = getInstance().query(whereCondition);
        return list != null && list.size() > 0 ? list.get(0) : null;
    }

    /**
     * 未读提示数量
     */
    public int getAllUnreadCount() {
        Cursor cursor = null;
        try {
            if (dao == null) {
                return 0;
            }
            // IsRead = 1 marks unread here, so the SUM of matching rows equals their count. With
            // no matching rows SUM yields NULL, which getInt reads as 0.
            String sql = "SELECT  SUM(FRIEND_VAL_MESSAGE." + RXFriendValMessageDao.Properties.IsRead.columnName
                    + ")  FROM FRIEND_VAL_MESSAGE WHERE FRIEND_VAL_MESSAGE." + RXFriendValMessageDao.Properties.IsRead.columnName + " = 1 ";
            cursor = dao.getDatabase().rawQuery(sql, null);
            if (cursor != null && cursor.getCount() > 0) {
                if (cursor.moveToFirst()) {
                    // The finally block still closes the cursor after this return.
                    return cursor.getInt(0);
                }
            }
        } catch (Exception e) {
            LogUtil.e(getClass().getName(), " " + e.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return 0;
    }

    /**
     * 删除已读数字角标
     */
    public void setHasReaded() {
        if (dao == null) {
            return;
        }
        try {
            // Clears the unread flag on every row in one statement; no broadcast is sent.
            String sql = "UPDATE FRIEND_VAL_MESSAGE SET " + RXFriendValMessageDao.Properties.IsRead.columnName + " = 0 ";
            dao.getDatabase().execSQL(sql);
        } catch (Exception e) {
            LogUtil.e(getClass().getName(), " " + e.toString());
        }
    }

    /**
     * 将验证消息列表标记为已读并发送广播
     */
    public void setFriendValMsgListRead() {
        WhereCondition whereCondition = RXFriendValMessageDao.Properties.IsRead.eq(0);
        List<RXFriendValMessage> list = getInstance().query(whereCondition);
        if (list != null && list.size() > 0) {
            for (RXFriendValMessage valMessage : list) {
                valMessage.setRead(0);
            }
            update(list);
            // Sent only when at least one message was updated.
            RongXinApplicationContext.sendBroadcast("com.yuntongxun.laidian.intent.ACTION_FRIEND_INIT");
        }

    }
}
