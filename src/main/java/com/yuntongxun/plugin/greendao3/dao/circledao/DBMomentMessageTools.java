/*
 * Reads and updates moment notification messages in CIRCLE_PUSH_MESSAGE through one shared, lazily
 * created instance. queryMomentMessage builds raw SQL that joins each message to its moment in
 * CIRCLE_NEWS and to the employee table twice, for the sender and the accepter. It then maps every
 * row by column position. The no-argument overload passes no page limit and an empty version,
 * which selects unread messages only. setMessageRead and setCommentDelete write the read and
 * deleted flags that this query later returns.
 */
package com.yuntongxun.plugin.greendao3.dao.circledao;

import android.database.Cursor;
import android.database.SQLException;

import com.yuntongxun.plugin.common.common.utils.TextUtil;
import com.yuntongxun.plugin.greendao3.dao.circledao.bean.MomentDao;
import com.yuntongxun.plugin.greendao3.dao.circledao.bean.MomentMessage;
import com.yuntongxun.plugin.greendao3.dao.circledao.bean.MomentMessageDao;
import com.yuntongxun.plugin.greendao3.helper.DaoHelper;
import com.yuntongxun.plugin.greendao3.helper.DaoMasterHelper;
import com.yuntongxun.plugin.greendao3.helper.RXEmployeeDao;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.query.WhereCondition;

/**
 * 朋友圈消息相关
 */
public class DBMomentMessageTools extends DaoHelper<MomentMessage> {

    public static DBMomentMessageTools instance;

    public static DBMomentMessageTools getInstance() {
        if (instance == null) {
            instance = new DBMomentMessageTools();
        }
        return instance;
    }

    @Override
    public AbstractDao<MomentMessage, ?> initDao() {
        return DaoMasterHelper.getInstance().getDao(MomentMessage.class);
    }

    @Override
    public void resetDao() {
        instance = null;
    }

    /**
     * 查询朋友圈消息
     *
     * @param pageSize 每页的大小
     * @param version  查询的起始时间，为空时查询未读消息
     */
    public List<MomentMessage> queryMomentMessage(int pageSize, String version) {
        List<MomentMessage> result = new ArrayList<>();
        if (dao == null) {
            return result;
        }
        // A pageSize of zero or less leaves the query unbounded; for example 20 becomes " limit
        // 20".
        String pageBorde = "";
        if (pageSize > 0) {
            pageBorde = " limit " + pageSize;
        }
        // The default filter keeps unread rows only. A non-empty version replaces it with a time
        // bound, so later pages hold read and unread messages whose Time text sorts before
        // version.
        String selectCondition = " WHERE CIRCLE_PUSH_MESSAGE." + MomentMessageDao.Properties.IsRead.columnName + " = 0";
        if (!TextUtil.isEmpty(version)) {
            // 转义单引号，防止拼接的SQL被篡改
            selectCondition = " WHERE CIRCLE_PUSH_MESSAGE." + MomentMessageDao.Properties.Time.columnName + " < "
                    + "'" + version.replace("'", "''") + "' ";
        }
        StringBuilder pushMomentMessage = new StringBuilder();
        // The select order fixes the cursor indices: 19 columns, from the message id at 0 to the
        // sender's photo MD5 at 18. Index 17 is the accepter's name, from the _EMPLOYEE alias
        // joined on the accepter account. Indices 12 and 13 come from the moment whose Id equals
        // the message Version. Results are sorted newest first by Time, which the time-bound
        // paging relies on.
        pushMomentMessage.append("select ")
                .append("CIRCLE_PUSH_MESSAGE.").append(MomentMessageDao.Properties.MsgId.columnName).append(",")
                .append("CIRCLE_PUSH_MESSAGE.").append(MomentMessageDao.Properties.Id.columnName).append(",")
                .append("CIRCLE_PUSH_MESSAGE.").append(MomentMessageDao.Properties.Type.columnName).append(",")
                .append("CIRCLE_PUSH_MESSAGE.").append(MomentMessageDao.Properties.Version.columnName).append(",")
                .append("CIRCLE_PUSH_MESSAGE.").append(MomentMessageDao.Properties.Content.columnName).append(",")
                .append("CIRCLE_PUSH_MESSAGE.").append(MomentMessageDao.Properties.Account.columnName).append(",")
                .append("CIRCLE_PUSH_MESSAGE.").append(MomentMessageDao.Properties.PhoneNum.columnName).append(",")
                .append("CIRCLE_PUSH_MESSAGE.").append(MomentMessageDao.Properties.Time.columnName).append(",")
                .append("CIRCLE_PUSH_MESSAGE.").append(MomentMessageDao.Properties.IsRead.columnName).append(",")
                .append("RXEMPLOYEE.").append(RXEmployeeDao.Properties.Sex.columnName).append(",")
                .append("RXEMPLOYEE.").append(RXEmployeeDao.Properties.Url.columnName).append(",")
                .append("RXEMPLOYEE.").append(RXEmployeeDao.Properties.Unm.columnName).append(",")
                .append("CIRCLE_NEWS.").append(MomentDao.Properties.Content.columnName).append(",")
                .append("CIRCLE_NEWS.").append(MomentDao.Properties.FileUrl.columnName).append(",")
                .append("CIRCLE_PUSH_MESSAGE.").append(MomentMessageDao.Properties.IsDelete.columnName).append(",")
                .append("CIRCLE_PUSH_MESSAGE.").append(MomentMessageDao.Properties.AccepterAccount.columnName).append(",")
                .append("CIRCLE_PUSH_MESSAGE.").append(MomentMessageDao.Properties.AccepterPhoneNum.columnName).append(",")
                .append("_EMPLOYEE.UNM, RXEMPLOYEE.").append(RXEmployeeDao.Properties.Md5.columnName)
                .append(" FROM CIRCLE_PUSH_MESSAGE LEFT OUTER JOIN CIRCLE_NEWS")
                .append(" ON CIRCLE_PUSH_MESSAGE.").append(MomentMessageDao.Properties.Version.columnName)
                .append(" = CIRCLE_NEWS.").append(MomentDao.Properties.Id.columnName)
                .append(" LEFT OUTER JOIN RXEMPLOYEE ON ")
                .append("CIRCLE_PUSH_MESSAGE.").append(MomentMessageDao.Properties.Account.columnName)
                .append(" = RXEMPLOYEE.").append(RXEmployeeDao.Properties.Account.columnName)
                .append(" LEFT OUTER JOIN RXEMPLOYEE as _EMPLOYEE ")
                .append(" ON CIRCLE_PUSH_MESSAGE.").append(MomentMessageDao.Properties.AccepterAccount.columnName).append(" = ")
                .append(" _EMPLOYEE.").append(RXEmployeeDao.Properties.Account.columnName)
                .append(selectCondition)
                .append(" ORDER BY ")
                .append("CIRCLE_PUSH_MESSAGE.").append(MomentMessageDao.Properties.Time.columnName)
                .append(" DESC ").append(pageBorde);
        Cursor cursor = dao.getSession().getDatabase().rawQuery(pushMomentMessage.toString(), null);
        if (cursor != null && cursor.getCount() > 0) {
            while (cursor.moveToNext()) {
                // i begins at -1 so each ++i steps to the next column, starting at 0.
                int i = -1;
                MomentMessage message = new MomentMessage();
                message.setMsgId(cursor.getString(++i));
                message.setId(cursor.getLong(++i));
                message.setType(cursor.getInt(++i));
                message.setVersion(cursor.getString(++i));
                message.setContent(cursor.getString(++i));
                message.setAccount(cursor.getString(++i));
                message.setPhoneNum(cursor.getString(++i));
                message.setTime(cursor.getString(++i));
                message.setIsRead(cursor.getInt(++i));
                message.setSex(cursor.getString(++i));
                message.setPhotoUrl(cursor.getString(++i));
                message.setUserName(cursor.getString(++i));
                message.setCircleNewsContent(cursor.getString(++i));
                message.setFileUrls(cursor.getString(++i));
                message.setIsDelete(cursor.getInt(++i));
                message.setAccepterAccount(cursor.getString(++i));
                message.setAccepterPhoneNum(cursor.getString(++i));
                message.setAccepterUserName(cursor.getString(++i));
                message.setPhotoMD5(cursor.getString(++i));
                result.add(message);
            }
        }
        // Closing here releases the cursor after all rows have been copied into MomentMessage
        // objects.
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
        return result;
    }

    /**
     * 查询朋友圈所有未读提醒消息
     */
    public List<MomentMessage> queryMomentMessage() {
        // Passing -1 skips the limit, and the empty version keeps the unread-only filter.
        return queryMomentMessage(-1, "");
    }

    public void deleteMomentMessageById(String id) {
        if (dao == null) {
            return;
        }
        // Deletes every message whose Id equals the given value in one statement.
        WhereCondition where = MomentMessageDao.Properties.Id.eq(id);
        dao.queryBuilder().where(where).buildDelete().executeDeleteWithoutDetachingEntities();
    }

    public void setCommentDelete(String id) {
        if (dao == null) {
            return;
        }
        try {
            // Flags matching messages as deleted instead of removing them. It acts only where the
            // type column equals 3, so messages of other types with the same id stay unchanged.
            // Both values are bound as parameters.
            String sql = "UPDATE CIRCLE_PUSH_MESSAGE SET " +
                    MomentMessageDao.Properties.IsDelete.columnName + " = 1 " + " WHERE " + MomentMessageDao.Properties.Id.columnName + " = ? " + " AND " +
                    MomentMessageDao.Properties.Type.columnName + " = ? ";
            dao.getDatabase().execSQL(sql, new String[]{id, "3"});
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public void setMessageRead() {
        if (dao == null) {
            return;
        }
        // There is no WHERE clause, so every stored message is marked read and the unread-only
        // query then returns nothing.
        String sql = "UPDATE CIRCLE_PUSH_MESSAGE SET " +
                MomentMessageDao.Properties.IsRead.columnName + " = ? ";
        dao.getDatabase().execSQL(sql, new String[]{"1"});
    }

    public void deleteCirclePushMessageByVersionId(
            String versionId) {
        if (dao == null) {
            return;
        }
        // Removes every message tied to this version in one delete, leaving cached entities
        // attached.
        WhereCondition where = MomentMessageDao.Properties.Version.eq(versionId);
        dao.queryBuilder().where(where).buildDelete().executeDeleteWithoutDetachingEntities();
    }
}
