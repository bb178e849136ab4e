/*
 * Stores, looks up and deletes chat messages in the local greenDAO message table, using one shared
 * instance of the helper. Writes go through insert, update and delete wrappers that fill in a
 * missing msgId and times, keep a rising created-time counter in lastMsgTime, and remove a
 * message's local media file. Each write ends in notifyStorageChange, which calls the single
 * registered OnMessageDbChangeListener when a numeric session id is known and then the inherited
 * notifyChanged. Reads select by the session column Sid, some through the query builder and some
 * through raw SQL strings. lastMsgTime is read from the table on the first insert that finds it
 * unset.
 */
package com.yuntongxun.plugin.greendao3.dao.imdao.dbtools;

import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Environment;
import android.text.TextUtils;

import com.yuntongxun.ecsdk.ECMessage;
import com.yuntongxun.ecsdk.im.ECFileMessageBody;
import com.yuntongxun.ecsdk.im.ECTextMessageBody;
import com.yuntongxun.plugin.common.common.BackwardSupportUtil;
import com.yuntongxun.plugin.common.common.utils.BitmapUtil;
import com.yuntongxun.plugin.common.common.utils.DemoUtils;
import com.yuntongxun.plugin.common.common.utils.ECPreferenceSettings;
import com.yuntongxun.plugin.common.common.utils.ECPreferences;
import com.yuntongxun.plugin.common.common.utils.FileAccessor;
import com.yuntongxun.plugin.common.common.utils.LogUtil;
import com.yuntongxun.plugin.common.common.utils.MD5Util;
import com.yuntongxun.plugin.common.common.utils.TextUtil;
import com.yuntongxun.plugin.common.common.utils.UserData;
import com.yuntongxun.plugin.greendao3.dao.imdao.bean.RXConversation;
import com.yuntongxun.plugin.greendao3.dao.imdao.bean.RXConversationDao;
import com.yuntongxun.plugin.greendao3.dao.imdao.bean.RXGroupMemberDao;
import com.yuntongxun.plugin.greendao3.dao.imdao.bean.RXMessage;
import com.yuntongxun.plugin.greendao3.dao.imdao.bean.RXMessageDao;
import com.yuntongxun.plugin.greendao3.helper.DaoHelper;
import com.yuntongxun.plugin.greendao3.helper.DaoMasterHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.query.CursorQuery;
import org.greenrobot.greendao.query.QueryBuilder;
import org.greenrobot.greendao.query.WhereCondition;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * One instance shared by the whole process, built lazily by getInstance; resetDao drops it so the
 * next getInstance builds a new one with a new DAO from initDao.
 */
public class DBECMessageTools extends DaoHelper<RXMessage> {
    public static final String TAG = LogUtil.getLogUtilsTag(DBECMessageTools.class);
    /**
     * volatile so the double-checked locking in getInstance never hands another thread an instance
     * that is only partly built.
     */
    private static volatile DBECMessageTools mInstance = null;
    /**
     * Only one listener is held; a later setOnMessageDbChangeListener replaces the earlier one,
     * and null turns the callbacks off.
     */
    private OnMessageDbChangeListener mOnMessageDbChangeListener;
    /**
     * Highest created time handed out so far. -1 means it has not been read from the table yet;
     * insert then calls initMaxCreateTime to load it.
     */
    private long lastMsgTime = -1L;

    private DBECMessageTools() {
    }

    /**
     * Returns the cached counter without a query, so it reads -1 until an insert or
     * initMaxCreateTime has set it.
     */
    public long getMaxTime(){
        return lastMsgTime;
    }

    /**
     * Seeds the counter used by insert; any value of 0 or less makes the next insert reload it
     * from the table.
     */
    public void setLastMsgTime(long lastMsgTime){
        this.lastMsgTime = lastMsgTime;
    }

    void setOnMessageDbChangeListener(OnMessageDbChangeListener onMessageDbChangeListener) {
        this.mOnMessageDbChangeListener = onMessageDbChangeListener;
    }

    /**
     * Double-checked locking: the outer check skips the lock once the instance exists, and the
     * inner check stops two threads that both passed the outer check from building two instances.
     */
    public static DBECMessageTools getInstance() {
        if (null == mInstance) {
            synchronized (DBECMessageTools.class) {
                if (null == mInstance) {
                    mInstance = new DBECMessageTools();
                }
            }
        }
        return mInstance;
    }

    @Override
    protected AbstractDao initDao() {
        // The DAO comes from the shared DaoMasterHelper; when the helper has no DAO, the many dao
        // null checks below return their fallback values.
        return DaoMasterHelper.getInstance().getDao(RXMessage.class);
    }

    @Override
    public long insert(RXMessage object) {
        // Defaults to a forced save and the "insert" tag, which turns on the created-time bump in
        // the three-argument insert.
        return insert(object, true);
    }

    @Override
    public long insert(RXMessage object, boolean forceSave) {
        return insert(object, forceSave, "insert");
    }

    /**
     * Fills in a missing msgId and missing times, keeps created times rising for "insert", saves
     * the row, then notifies. A null message returns -1 and writes nothing. The returned value is
     * whatever DaoHelper.insert returns.
     */
    public long insert(RXMessage object, boolean forceSave, String tag) {
        if (null == object) {
            return -1L;
        }
        // A message without an msgId gets the MD5 of the current time joined to a random UUID, so
        // getECMessage and update can still find it by msgId later.
        if (BackwardSupportUtil.isNullOrNil(object.getMsgId())) {

            object.setMsgId(MD5Util.md5("" + System.currentTimeMillis() + UUID.randomUUID().toString()));
        }

        if (object.getMsgTime() <= 0) {
            object.setMsgTime(System.currentTimeMillis());
        }

        if (object.getCreatedTime() <= 0) {
            object.setCreatedTime(System.currentTimeMillis());
        }

        // Loads the table's highest created time on first use; while the table is empty it stays
        // -1 and this query runs again on the next insert.
        if(lastMsgTime <=0) {
            initMaxCreateTime();
        }

        // With the "insert" tag, a created time at or below the counter is pushed up to the
        // counter, and the counter then rises by one. Example: counter 1000, incoming 990, so the
        // message gets 1000 and the counter becomes 1001; the next one at 995 gets 1001 and the
        // counter becomes 1002. Otherwise the counter takes the message's own time: 1500 moves it
        // to 1500, and with another tag 990 also sets it to 990.
        if(object.getCreatedTime() <= lastMsgTime  && tag.equals("insert")){
            object.setCreatedTime(lastMsgTime);
            lastMsgTime ++;
        }else{
            lastMsgTime = object.getCreatedTime();
        }



        // TXT messages are expected to carry an ECTextMessageBody; every "<br>" in it is rewritten
        // to "<\n>" on the body object itself before the row is written.
        if(object.getType() == ECMessage.Type.TXT){
            ECTextMessageBody ecTextMessageBody = (ECTextMessageBody) object.getBody();
            ecTextMessageBody.setMessage(ecTextMessageBody.getMessage().replaceAll("<br>","<\n>"));
        }


        // The row is saved before notifying, so a listener that reads the table already sees the
        // new message.
        long msgID = super.insert(object, forceSave);
        notifyStorageChange(tag, object.getSessionId(), object.getSid());
        return msgID;
    }

    @Override
    public void insert(List<RXMessage> objects) {
        // The list must not be empty, because get(0) runs before the write. The per-message
        // filling done by the single insert (msgId, times, counter) is not applied here, and the
        // notice uses the first message's session and sid for the whole batch with count = list
        // size.
        final RXMessage message = objects.get(0);
        super.insert(objects, true);
        notifyStorageChange("insert", message.getSessionId(),
                message.getSid(), objects.size());
    }

    @Override
    protected void resetDao() {
        // Clearing the static reference is the only reset; callers still holding the old instance
        // keep using its DAO.
        mInstance = null;
    }

    /**
     * True only when the contact id stored in shared preferences under the chatting-contact
     * setting equals to. A null to or missing preferences gives false.
     */
    public boolean isChattingCurrent(String to) {
        if (null == to) {
            return false;
        }
        SharedPreferences preferences = ECPreferences.getSharedPreferences();
        if (null == preferences) {
            return false;
        }
        String id = ECPreferenceSettings.SETTING_CHATTING_CONTACTID.getId();
        String chatting = preferences.getString(id,
                (String) ECPreferenceSettings.SETTING_CHATTING_CONTACTID.getDefaultValue());
        return to.equals(chatting);
    }

    /**
     * Returns the last thumb non-draft messages of session begin, oldest first, by skipping
     * getCount(begin) - thumb rows. Example: 30 rows and thumb 20 give offset 10, so rows 11 to 30
     * come back. Null when there is no DAO.
     */
    public Cursor queryIMessageCursor(long begin, int thumb) {
        Cursor cursor = null;
        if (null == dao) {
            return null;
        }
        WhereCondition condition =
                RXMessageDao.Properties.Sid.eq(begin);

        WhereCondition topCondition = RXMessageDao.Properties.BoxType.notEq(ECMessage.Direction.DRAFT.ordinal());

        // Ordering by CreatedTime ascending is what lets the offset skip the oldest rows and keep
        // the newest ones.
        QueryBuilder qb = dao.queryBuilder().where(condition, topCondition).orderAsc(RXMessageDao.Properties.CreatedTime);
        CursorQuery query = qb
                .limit(thumb)
                .offset(getCount(begin) - thumb)
                .buildCursor();
        if (query != null) {
            cursor = query.query();
        }
        return cursor;
    }

    /**
     * Builds a cursor over message rows whose MsgId equals -1. That gives a cursor with the
     * message columns, which holds rows only if some message has that id. Null when there is no
     * DAO.
     */
    public Cursor getNullCursor() {
        WhereCondition condition =
                RXMessageDao.Properties.MsgId.eq(-1);
        Cursor cursor = null;
        if (null == dao) {
            return null;
        }
        CursorQuery query = dao.queryBuilder()
                .where(condition)
                .buildCursor();
        if (query != null) {
            cursor = query.query();
        }
        return cursor;
    }

    /**
     * Counts every row with this Sid, drafts included, by opening a cursor and reading its size.
     * Returns 0 when there is no DAO or the query throws; the finally block always closes the
     * cursor.
     */
    public int getCount(long threadId) {
        if (null == dao) {
            return 0;
        }
        Cursor cursor = null;
        try {
            WhereCondition condition =
                    RXMessageDao.Properties.Sid.eq(threadId);
            cursor = dao.queryBuilder().where(condition).buildCursor().query();
            return cursor.getCount();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return 0;
    }

    /**
     * Counts non-draft messages of the thread created at or after endTime by loading them into a
     * list. Returns -1 when there is no DAO. Two where calls on one builder are ANDed together.
     */
    public int getCountByEndTime(long threadId, long endTime) {
        if (null == dao) {
            return -1;
        }

        WhereCondition condition =
                RXMessageDao.Properties.Sid.eq(threadId);
        WhereCondition endTimeCondition = RXMessageDao.Properties.CreatedTime.ge(endTime);
        WhereCondition topCondition = RXMessageDao.Properties.BoxType.notEq(ECMessage.Direction.DRAFT.ordinal());
        List<RXMessage> data = dao.queryBuilder().where(endTimeCondition).where(condition, topCondition).list();

        if (null != data) {
            return data.size();
        }

        return -1;
    }

    /**
     * Removes a session's messages except those whose sender is "rx2" or "rx4", then deletes their
     * media files and notifies using the caller's sessionId and sid.
     */
    void delMessagesBySid(long sid, String sessionId) {
        WhereCondition conditionSid =
                RXMessageDao.Properties.Sid.eq(sid);
        WhereCondition conditionNotSid =
                RXMessageDao.Properties.Sender.notEq("rx2");
        WhereCondition conditionNotSid2 =
                RXMessageDao.Properties.Sender.notEq("rx4");
        List<RXMessage> messages =
                getInstance().query(conditionSid, conditionNotSid, conditionNotSid2);
        delete(messages);
        deleteMessageFiles(messages);
        notifyStorageChange("del", sessionId, sid);
    }

    /**
     * Finds the message through its msgId string; a blank id or no match does nothing, and
     * delete(msg) also removes a file under the image folder.
     */
    public void delMessage(String msgId) {
        if (BackwardSupportUtil.isNullOrNil(msgId)) {
            return;
        }

        RXMessage msg = getECMessage(msgId);
        if (null != msg) {
            delete(msg);
            notifyStorageChange("del", msg.getSessionId(), msg.getSid());
        }
    }

    /**
     * Looks up by the numeric row Id; ids of 0 or less are refused before any query.
     */
    public void delMessage(long msgId) {
        if (msgId <= 0) {
            return;
        }

        RXMessage msg = null;
        List<RXMessage> messageList =
                query(RXMessageDao.Properties.Id.eq(msgId));
        if (null != messageList && messageList.size() > 0) {
            msg = messageList.get(0);
        }
        if (null != msg) {
            delete(msg);
            notifyStorageChange("del", msg.getSessionId(), msg.getSid());
        }
    }

    /**
     * Deletes the files of every non-text message, starts the cache-folder sweep in the
     * background, then removes every row except those from senders "rx2" and "rx4". The file list
     * must be read before the SQL DELETE, since the rows are its only record of the paths.
     */
    @Override
    public void deleteAll() {
        WhereCondition conditionType =
                RXMessageDao.Properties.MsgType.notEq(ECMessage.Type.TXT.ordinal());
        List<RXMessage> messages =
                getInstance().query(conditionType);
        getInstance().deleteMessageFiles(messages);
        getInstance().deleteCacheFiles();
        // The two sender values are bound as parameters; the column name comes from the generated
        // DAO properties.
        String sql = "DELETE FROM RXMESSAGE WHERE " + RXMessageDao.Properties.Sender.columnName + " != ? " + " AND " + RXMessageDao.Properties.Sender.columnName + " != ? ";
        getDao().getDatabase().execSQL(sql, new Object[]{"rx2", "rx4"});
        // Session "*" with sid -1 means the listener is skipped and only notifyChanged runs.
        notifyStorageChange("deleteAll", "*", -1L);
    }

    /**
     * A failure in the row delete or its notice is printed and swallowed, and the file step still
     * runs after it. Only a local path that starts with the image folder is deleted here, while
     * deleteMessageFiles accepts any path inside the app root folder.
     */
    @Override
    public void delete(RXMessage message) {
        if (null == message) {
            return;
        }
        try {
            super.delete(message);
            notifyStorageChange("del", message.getSessionId(), message.getSid());
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (message.getType() != ECMessage.Type.TXT) {
            if (message.getBody() instanceof ECFileMessageBody) {
                ECFileMessageBody body = (ECFileMessageBody) message.getBody();
                String localPath = body.getLocalUrl();
                if (!TextUtils.isEmpty(body.getLocalUrl())
                        && localPath.startsWith(FileAccessor.IMESSAGE_IMAGE)) {
                    FileAccessor.deleteFile(body.getLocalUrl());
                }
            }
        }
    }

    /**
     * Deletes the rows, sends one notice for the first message's session, then removes the media
     * files of every message in the list.
     */
    @Override
    public void delete(List<RXMessage> objs) {
        super.delete(objs);
        if (null != objs && objs.size() > 0) {
            RXMessage message = objs.get(0);
            if (null != message) {
                notifyStorageChange("del", message.getSessionId(), message.getSid());
            }
        }
        deleteMessageFiles(objs);
    }

    /**
     * Looks up the Sid of the row with this msgId through a bound raw query. Returns -1 when there
     * is no DAO or no row, and reads only the first row found.
     */
    private long getThreadIdByMessageId(final String messageId) {
        if (null == dao) {
            return -1L;
        }

        final StringBuilder builder = new StringBuilder();
        builder.append("SELECT ").append(RXMessageDao.Properties.Sid.columnName)
                .append(" FROM ").append("RXMESSAGE")
                .append(" WHERE ").append(RXMessageDao.Properties.MsgId.columnName)
                .append(" = ?");
        final String sql = builder.toString();
        long cnt = -1L;
        Cursor cursor = this.dao.getDatabase().rawQuery(sql, new String[]{String.valueOf(messageId)});
        if (null != cursor && cursor.moveToFirst()) {
            cnt = cursor.getLong(0);
        }
        if (null != cursor) {
            cursor.close();
        }
        return cnt;
    }

    /**
     * Counts the rows of session sessionId whose BoxType is not 3, with both values written into
     * the SQL. A failing query is logged and gives 0, and the cursor is closed in finally.
     */
    public int queryIMCountForSession(final long sessionId) {

        int resCount = 0;
        if (null == this.dao) {
            return resCount;
        }

        Cursor cursor = null;
        final StringBuilder builder = new StringBuilder();
        builder.append("SELECT ").append("COUNT(*)")
                .append(" FROM ").append("RXMESSAGE")
                .append(" WHERE ")
                .append(RXMessageDao.Properties.Sid.columnName)
                .append("=")
                .append(sessionId)
                .append(" AND ").append(RXMessageDao.Properties.BoxType.columnName)
                .append(" != 3");

        final String sql = builder.toString();
        try {
            cursor = this.dao.getDatabase().rawQuery(sql, null);
            if (null != cursor && cursor.getCount() > 0) {
                if (cursor.moveToFirst()) {
                    resCount = cursor.getInt(0);
                }
            }
        } catch (Exception e) {
            LogUtil.e(getClass().getName(), " " + e.toString());
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }
        return resCount;

    }

    /**
     * Looks up by the primary key Id; null when there is no DAO or no such row.
     */
    public RXMessage getMessage(long msgId) {
        if (null == dao) {
            return null;
        }
        List<RXMessage> res = getDao().queryBuilder().where(RXMessageDao.Properties.Id.eq(msgId)).limit(1).list();
        if (null == res || res.size() < 1) {
            return null;
        }

        return res.get(0);
    }

    /**
     * Returns the row with the highest Id in the whole table, from any session; null when the
     * table is empty or there is no DAO.
     */
    public RXMessage getLastECMessage() {
        if (null == dao) {
            return null;
        }
        List<RXMessage> result = dao.queryBuilder().limit(1).orderDesc(RXMessageDao.Properties.Id).list();
        if (null != result && result.size() == 1) {
            return result.get(0);
        }

        return null;
    }

    /**
     * Counts rows of session sid whose Id column lies in the closed range between the two bounds;
     * reversed bounds are swapped first. Example: (5, 120, 80) counts Id 80 to 120 in session 5.
     * An sid of 0 or less becomes -1 in the SQL.
     */
    public int getMsgCount(final long sid, long firstCreateTime, long lastCreateTime) {
        if (null == dao) {
            return 0;
        }
        if (lastCreateTime < firstCreateTime) {
            long timeTemp = firstCreateTime;
            firstCreateTime = lastCreateTime;
            lastCreateTime = timeTemp;
        }
        LogUtil.d(TAG, "threadId " + sid
                + ", get count fromCreateTime " + firstCreateTime + ", toCreateTime " + lastCreateTime);
        String sql = "SELECT COUNT(" + RXMessageDao.Properties.Id.columnName + ")"
                + " FROM " + "RXMESSAGE" + " WHERE "
                + RXMessageDao.Properties.Sid.columnName + " = "
                + (sid <= 0 ? -1L : sid)
                + " AND " + RXMessageDao.Properties.Id.columnName + " >= "
                + firstCreateTime
                + " AND " + RXMessageDao.Properties.Id.columnName + " <= "
                + lastCreateTime;
        LogUtil.d(TAG, "get count sql: " + sql);

        int count = 0;
        Cursor cursor = getDao().getDatabase().rawQuery(sql, null);
        if (null == cursor) {
            LogUtil.e(TAG, "get count error, cursor is null");
            return count;
        }

        if (cursor.moveToFirst()) {
            count = cursor.getInt(0);
        }

        LogUtil.d(TAG, "result msg count " + count);
        cursor.close();
        return count;
    }

    /**
     * Returns the largest Id value among the session's rows by sorting Id descending with LIMIT 1;
     * -1 when the session has no rows, when there is no DAO or when the cursor is null.
     */
    public long getLastMsgCreateTime(long sid) {
        if (null == dao) {
            return -1;
        }
        String sql = "select "
                + RXMessageDao.Properties.Id.columnName
                + " from "
                + "RXMESSAGE"
                + " where "
                + RXMessageDao.Properties.Sid.columnName
                + " = "
                + (sid > 0 ? sid : -1L)
                + " order by "
                + RXMessageDao.Properties.Id.columnName
                + " DESC LIMIT 1 ";
        LogUtil.d(TAG, "get last message create time: " + sql);
        long createTime = -1;
        Cursor cursor = getDao().getDatabase().rawQuery(sql, null);
        if (null == cursor) {
            LogUtil.e(TAG, "get last message create time failed , sid " + sid);
            return createTime;
        }

        if (cursor.moveToFirst()) {
            createTime = cursor.getLong(0);
        }

        LogUtil.d(TAG, "result msg time " + createTime);
        cursor.close();
        return createTime;
    }

    /**
     * Mirror of getLastMsgCreateTime: ascending order with LIMIT 1 gives the smallest Id of the
     * session, or -1.
     */
    public long getFirstMsgCreateTime(long sid) {
        if (null == dao) {
            return -1;
        }

        String sql = "select "
                + RXMessageDao.Properties.Id.columnName
                + " from "
                + "RXMESSAGE"
                + " where "
                + RXMessageDao.Properties.Sid.columnName
                + " = "
                + (sid > 0 ? sid : -1L)
                + " order by "
                + RXMessageDao.Properties.Id.columnName
                + " LIMIT 1 OFFSET 0 ";
        LogUtil.d(TAG, "get first message create time: " + sql);
        long createTime = -1;
        Cursor cursor = getDao().getDatabase().rawQuery(sql, null);
        if (null == cursor) {
            LogUtil.e(TAG, "get first message create time failed , sid " + sid);
            return createTime;
        }

        if (cursor.moveToFirst()) {
            createTime = cursor.getLong(0);
        }

        LogUtil.d(TAG, "result msg time " + createTime);
        cursor.close();
        return createTime;
    }

    /**
     * Takes up to 18 rows with Id above fromCreateTime in ascending order and returns the last
     * one, so the result marks the end of the next page. Example: Ids 10 to 50 and from 20 give
     * rows 21 to 38, so the result is 38. With no newer rows it logs and returns -1.
     */
    public long getDownIncCreateTime(long sid, long fromCreateTime) {
        if (null == dao) {
            return -1;
        }
        final int pageSize = 18;
        LogUtil.d(TAG, "get down inc create time, sid " + sid
                + ", fromCreateTime " + fromCreateTime
                + ", targetIncCount " + pageSize);
        String sql = "SELECT "
                + RXMessageDao.Properties.Id.columnName
                + " FROM "
                + "RXMESSAGE"
                + " WHERE "
                + RXMessageDao.Properties.Sid.columnName
                + " = "
                + (sid <= 0 ? -1L : sid)
                + " AND "
                + RXMessageDao.Properties.Id.columnName
                + " > "
                + fromCreateTime
                + " ORDER BY "
                + RXMessageDao.Properties.Id.columnName
                + " ASC "
                + " LIMIT "
                + pageSize;
        LogUtil.d(TAG, "get down inc msg create time sql: " + sql);
        long createTime = -1;
        Cursor cursor = getDao().getDatabase().rawQuery(sql, null);
        if (null == cursor) {
            LogUtil.e(TAG, "get inc msg create time error, cursor is null");
            return createTime;
        }

        if (cursor.moveToLast()) {
            createTime = cursor.getLong(0);
        } else {
            LogUtil.e(TAG, "get result fail");
        }

        LogUtil.d(TAG, "result msg create time " + createTime);
        cursor.close();
        return createTime;
    }

    /**
     * Takes up to 18 rows with Id below fromCreateTime in descending order; moveToLast then lands
     * on the smallest of them. Example: Ids 1 to 50 and from 40 give rows 39 down to 22, so the
     * result is 22. With no older rows it returns -1.
     */
    public long getUpIncCreateTime(long sid, long fromCreateTime) {
        if (null == dao) {
            return -1;
        }
        final int pageSize = 18;
        LogUtil.d(TAG, "get up inc create time, sid " + sid
                + ", fromCreateTime " + fromCreateTime
                + ", targetIncCount " + pageSize);
        String sql = "SELECT "
                + RXMessageDao.Properties.Id.columnName
                + " FROM "
                + "RXMESSAGE"
                + " WHERE "
                + RXMessageDao.Properties.Sid.columnName
                + " = "
                + (sid <= 0 ? -1L : sid)
                + " AND "
                + RXMessageDao.Properties.Id.columnName
                + " < "
                + fromCreateTime
                + " ORDER BY "
                + RXMessageDao.Properties.Id.columnName
                + " DESC "
                + " LIMIT "
                + pageSize;
        LogUtil.d(TAG, "get up inc msg create time sql: " + sql);
        long createTime = -1;
        Cursor cursor = getDao().getDatabase().rawQuery(sql, null);
        if (null == cursor) {
            LogUtil.e(TAG, "get inc msg create time error, cursor is null");
            return createTime;
        }

        if (cursor.moveToLast()) {
            createTime = cursor.getLong(0);
        } else {
            LogUtil.e(TAG, "get result fail");
        }

        LogUtil.d(TAG, "result msg create time " + createTime);
        cursor.close();
        return createTime;
    }

    public final Cursor getCursor(long threadId, int limitCount) {
        return getCursor(threadId, limitCount, false);
    }

    /**
     * The inner SELECT keeps the newest limitCount rows by Id and the outer one sorts them back
     * up, so the cursor shows the latest page oldest first. Example: Ids 1 to 100 with limit 20
     * give 81 to 100 in ascending order. The caller owns the returned cursor and must close it.
     */
    public final Cursor getCursor(long threadId, int limitCount, boolean withMember) {
        if (null == dao) {
            return null;
        }
        String sql = "SELECT *"
                + " FROM ( "
                + "SELECT *  FROM "
                + "RXMESSAGE"
                + " WHERE "
                + RXMessageDao.Properties.Sid.columnName
                + " = "
                + (threadId > 0 ? threadId : -1L)
                + " ORDER BY "
                + RXMessageDao.Properties.Id.columnName
                + " DESC LIMIT "
                + limitCount
                + ")"
                + " ORDER BY "
                + RXMessageDao.Properties.Id.columnName
                + " ASC";

        // With members, the page is LEFT JOINed to the group-member table on sender equal to voip
        // account and receiver equal to belong, adding a display-name column. Messages without a
        // matching member keep their row with a null name.
        if (withMember) {
            sql =
                    "SELECT MSG.*"
                            + " ,GM." + RXGroupMemberDao.Properties.DisplayName.columnName
                            + " FROM ("
                            + "  SELECT *  FROM "
                            + "RXMESSAGE"
                            + " WHERE "
                            + RXMessageDao.Properties.Sid.columnName
                            + " = "
                            + (threadId > 0 ? threadId : -1L)
                            + " ORDER BY "
                            + RXMessageDao.Properties.Id.columnName
                            + " DESC LIMIT "
                            + limitCount
                            + ") MSG"
                            + "  LEFT JOIN " + "RXGROUP_MEMBER"
                            + " GM "
                            + " ON GM." + RXGroupMemberDao.Properties.VoipAccount.columnName
                            + " = " + RXMessageDao.Properties.Sender.columnName
                            + " AND " + RXMessageDao.Properties.Receiver.columnName
                            + " = " + RXGroupMemberDao.Properties.Belong.columnName
                            + " ORDER BY "
                            + RXMessageDao.Properties.Id.columnName
                            + " ASC";
        }
        LogUtil.d(TAG, "getCursor sid:" + threadId + " limitCount:" + limitCount+" ["+sql+"]");
        return getDao().getDatabase().rawQuery(sql, null);
    }

    public Cursor getCursor(long threadId, long fromCreateTime, long toCreateTime) {
        return getCursor(threadId, fromCreateTime, toCreateTime, false);
    }

    /**
     * Selects by CreatedTime rather than Id, with closed bounds that are swapped when given in
     * reverse order, sorted by CreatedTime ascending. An sid of 0 or less becomes -1, and the
     * caller must close the cursor.
     */
    public Cursor getCursor(long threadId,
                            long fromCreateTime,
                            long toCreateTime,
                            boolean withMember) {
        if (null == dao) {
            return null;
        }
        if (toCreateTime < fromCreateTime) {
            long timeTemp = fromCreateTime;
            fromCreateTime = toCreateTime;
            toCreateTime = timeTemp;
        }
        String sql = "SELECT * FROM " + "RXMESSAGE" + " WHERE "
                + RXMessageDao.Properties.Sid.columnName + " = "
                + (threadId > 0 ? threadId : -1L)
                + " AND " + RXMessageDao.Properties.CreatedTime.columnName + " >= "
                + fromCreateTime
                + " AND " + RXMessageDao.Properties.CreatedTime.columnName + " <= "
                + toCreateTime
                + " ORDER BY " + RXMessageDao.Properties.CreatedTime.columnName + " ASC ";

        // Same member join as the page query; the outer ORDER BY sorts the joined rows, because
        // the inner SELECT here has no order.
        if (withMember) {
            sql =
                    "SELECT MSG.*"
                            + " ,GM." + RXGroupMemberDao.Properties.DisplayName.columnName
                            + " FROM ("
                            + " SELECT * FROM "
                            + "RXMESSAGE"
                            + " WHERE "
                            + RXMessageDao.Properties.Sid.columnName
                            + " = "
                            + (threadId > 0 ? threadId : -1L)
                            + " AND " + RXMessageDao.Properties.CreatedTime.columnName
                            + " >= "
                            + fromCreateTime
                            + " AND " + RXMessageDao.Properties.CreatedTime.columnName
                            + " <= "
                            + toCreateTime

                            + ") MSG"
                            + "  LEFT JOIN " + "RXGROUP_MEMBER"
                            + " GM "
                            + " ON GM." + RXGroupMemberDao.Properties.VoipAccount.columnName
                            + " = " + RXMessageDao.Properties.Sender.columnName
                            + " AND " + RXMessageDao.Properties.Receiver.columnName
                            + " = " + RXGroupMemberDao.Properties.Belong.columnName
                            + " ORDER BY "
                            + RXMessageDao.Properties.CreatedTime.columnName
                            + " ASC ";
        }

        LogUtil.d(TAG, "get cursor: " + sql);
        return getDao().getDatabase().rawQuery(sql, null);
    }

    /**
     * Returns the first row whose MsgId matches; an empty or null id gives null without a query.
     */
    public RXMessage getECMessage(String msgId) {
        if (TextUtils.isEmpty(msgId)) {
            return null;
        }
        List<RXMessage> results = query(RXMessageDao.Properties.MsgId.eq(msgId));
        if (null != results && results.size() > 0) {
            return results.get(0);
        }

        return null;
    }

    /**
     * The file name is the MD5 of "mapShot_" plus address under the image folder, so snapshots of
     * the same address land on the same file and overwrite it. A blank msgId or a null or recycled
     * bitmap stops before anything is written.
     */
    public void updateLocationMapShot(String msgId, String address, Bitmap bitmap) {
        if (TextUtil.isEmpty(msgId)
                || bitmap == null
                || bitmap.isRecycled()) {
            return;
        }

        String key = "mapShot_" + address;
        key = DemoUtils.md5(key);
        String path = FileAccessor.IMESSAGE_IMAGE + "/" + key;
        BitmapUtil.saveBitmapToLocalSDCard(bitmap, path);
        updateMediaPath(msgId, path);
    }

    /**
     * Rewrites LocalPath for the msgId with bound parameters, then reloads the row only to get its
     * session for the notice. With sid -1 the listener is not called.
     */
    public void updateMediaPath(final String msgId, final String localPath) {
        if (null == this.dao) {
            return;
        }

        final StringBuilder builder = new StringBuilder();
        builder
                .append("UPDATE ").append("RXMESSAGE")
                .append(" SET ").append(RXMessageDao.Properties.LocalPath.columnName)
                .append(" = ?")
                .append(" WHERE ")
                .append(RXMessageDao.Properties.MsgId.columnName)
                .append(" = ?");
        String sql = builder.toString();
        this.dao.getDatabase().execSQL(sql, new Object[]{String.valueOf(localPath), String.valueOf(msgId)});
        RXMessage msg = getECMessage(msgId);
        if (null != msg) {
            notifyStorageChange("update", msg.getSessionId(), -1L);
        }
    }

    /**
     * Newest row of the session by Id; null when there is none or there is no DAO.
     */
    public RXMessage getLastECMessageForSid(long sid) {
        if (null == dao) {
            return null;
        }
        List<RXMessage> result = getDao().queryBuilder().where(RXMessageDao.Properties.Sid.eq(sid)).limit(1).orderDesc(RXMessageDao.Properties.Id).list();
        if (null != result && result.size() == 1) {
            return result.get(0);
        }

        return null;
    }

    /**
     * Same lookup as getLastECMessageForSid, but it takes an int session id.
     */
    public RXMessage getTopMessageBySid(int sid) {
        if (null == dao) {
            return null;
        }
        List<RXMessage> res = getDao().queryBuilder().where(RXMessageDao.Properties.Sid.eq(sid)).limit(1).orderDesc(RXMessageDao.Properties.Id).list();
        if (null == res || res.size() < 1) {
            return null;
        }

        return res.get(0);
    }

    /**
     * Collects the local paths of non-text file messages that lie inside the app root folder and
     * deletes them with one delFiles call. Files stored outside that folder are left in place, and
     * a null or empty list does nothing.
     */
    private void deleteMessageFiles(List<RXMessage> messages) {
        if (null != messages && messages.size() > 0) {
            ArrayList<String> deleteFiles = new ArrayList<String>();
            for (RXMessage msg : messages) {
                if (msg.getType() != ECMessage.Type.TXT) {
                    if (msg.getBody() instanceof ECFileMessageBody) {
                        ECFileMessageBody body = (ECFileMessageBody) msg.getBody();
                        String saveDir = FileAccessor.APPS_ROOT_DIR;
                        if (!TextUtils.isEmpty(body.getLocalUrl()) && body.getLocalUrl().contains(saveDir)) {
                            deleteFiles.add(body.getLocalUrl());
                        }
                    }
                }
            }
            FileAccessor.delFiles(deleteFiles);
        }
    }

    /**
     * Single-message form of deleteMessageFiles with the same app-folder check; the message must
     * not be null.
     */
    public void deleteMessageFile(RXMessage mMsgInfo) {

        if (mMsgInfo.getType() != ECMessage.Type.TXT) {
            if (mMsgInfo.getBody() instanceof ECFileMessageBody) {
                ECFileMessageBody body = (ECFileMessageBody) mMsgInfo.getBody();
                String saveDir = FileAccessor.APPS_ROOT_DIR;
                if (!TextUtils.isEmpty(body.getLocalUrl()) && body.getLocalUrl().contains(saveDir)) {
                    FileAccessor.deleteFile(body.getLocalUrl());
                }
            }
        }

    }

    /**
     * Empties the export, download-cache, photo, voice, image, file and video folders on an IO
     * thread. Only the direct children of each folder are visited, and a child directory that
     * still has content fails File.delete and counts as 0.
     */
    private void deleteCacheFiles() {
        Observable.from(new File[]{
                new File(FileAccessor.EXPORT_DIR)
                , new File(Environment.getDownloadCacheDirectory().getPath())
                , new File(FileAccessor.TACK_PIC_PATH)
                , new File(FileAccessor.IMESSAGE_VOICE)
                , new File(FileAccessor.IMESSAGE_IMAGE)
                , new File(FileAccessor.IMESSAGE_FILE)
                , new File(FileAccessor.IMESSAGE_VIDEO)
        }).flatMap(new Func1<File, Observable<File>>() {
            @Override
            public Observable<File> call(File o) {
                // check folder
                if (null == o || !o.exists()) {
                    return null;
                }
                if (null == o.listFiles() || o.listFiles().length <= 0) {
                    return null;
                }
                return Observable.from(o.listFiles());
            }
        }).map(new Func1<File, Integer>() {
            @Override
            public Integer call(File file) {
                // Each child is deleted and mapped to 1 or 0, and the outcome is logged.
                if (null != file && file.exists()) {
                    boolean deleteSuccess = file.getAbsoluteFile().delete();
                    LogUtil.d(TAG, file.getAbsolutePath() + " file.delete() " + deleteSuccess);
                    return deleteSuccess ? 1 : 0;
                }
                return 0;
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Integer>() {
            @Override
            public void call(Integer o) {

            }
        });
    }

    /**
     * Returns a cursor over rows with this msgId. Any exception is printed and gives null;
     * otherwise the caller must close the cursor.
     */
    public Cursor queryBurnMsgsCursor(String msgId){

        Cursor cursor = null;
        try {
            WhereCondition condition =
                    RXMessageDao.Properties.MsgId.eq(msgId);
            CursorQuery query = getDao().queryBuilder()
                    .where(condition).buildCursor();
            if(query != null) {
                cursor = query.query();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return cursor;
    }

    /**
     * Finds the message's session, then opens that session's image and video messages whose
     * MsgTypeEx is null or RICH_IMAGE, oldest first. The cursor is left positioned on the given
     * msgId so a viewer can start there.
     */
    public Cursor queryImageMsgsCursor(String msgId) {

        Cursor cursor = null;
        try {
            long threadId = getThreadIdByMessageId(msgId);

            WhereCondition conditionMsgType =
                    RXMessageDao.Properties.MsgType.eq(ECMessage.Type.IMAGE.ordinal());
            WhereCondition conditionMsgTypeV =
                    RXMessageDao.Properties.MsgType.eq(ECMessage.Type.VIDEO.ordinal());
            WhereCondition sidWhereCondition =
                    RXMessageDao.Properties.Sid.eq(threadId);
            WhereCondition msgExTypeCondition = RXMessageDao.Properties.MsgTypeEx.isNull();
            WhereCondition msgExTypeCondition2 = RXMessageDao.Properties.MsgTypeEx.eq(UserData.messagType.RICH_IMAGE.ordinal());
            QueryBuilder qb = getDao().queryBuilder();
            CursorQuery query =qb
                    .where(sidWhereCondition, qb.or(msgExTypeCondition, msgExTypeCondition2) ,qb.or(conditionMsgType, conditionMsgTypeV)).orderAsc(RXMessageDao.Properties.CreatedTime).buildCursor();
            // If the msgId is not in the result, the loop ends with the cursor past the last row.
            // An empty result makes the first getString throw; the catch closes the cursor and the
            // method returns null.
            if(query != null) {
                cursor = query.query();
                cursor.moveToFirst();
                do {
                    String msgV = cursor.getString(cursor.getColumnIndex(RXMessageDao.Properties.MsgId.columnName));
                    if(msgId.equals(msgV)){
                        return cursor;
                    }
                } while ((cursor.moveToNext()));
                return cursor;
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (cursor != null) {
                cursor.close();
            }
        }

        return null;
    }

    /**
     * Returns, as a list, the FILE messages of the session whose MsgTypeEx is null or RICH_IMAGE,
     * newest created first.
     */
    public List<RXMessage> queryFileMsgsCursor(Long sid) {
        WhereCondition conditionMsgType =
                RXMessageDao.Properties.MsgType.eq(ECMessage.Type.FILE.ordinal());
        WhereCondition sidWhereCondition =
                RXMessageDao.Properties.Sid.eq(sid);
        WhereCondition msgExTypeCondition = RXMessageDao.Properties.MsgTypeEx.isNull();
        WhereCondition msgExTypeCondition2 = RXMessageDao.Properties.MsgTypeEx.eq(UserData.messagType.RICH_IMAGE.ordinal());
        QueryBuilder qb = getDao().queryBuilder();
        List<RXMessage> list = qb
                .where(sidWhereCondition,qb.or(msgExTypeCondition, msgExTypeCondition2), conditionMsgType).orderDesc(RXMessageDao.Properties.CreatedTime).list();

        return list;
    }

    /**
     * Returns, as a list, the IMAGE and VIDEO messages of the session with the same MsgTypeEx
     * filter, newest created first.
     */
    public List<RXMessage> queryVideoMsgsCursor(Long sid) {
        WhereCondition conditionMsgType =
                RXMessageDao.Properties.MsgType.eq(ECMessage.Type.IMAGE.ordinal());
        WhereCondition conditionMsgTypeV =
                RXMessageDao.Properties.MsgType.eq(ECMessage.Type.VIDEO.ordinal());
        WhereCondition sidWhereCondition =
                RXMessageDao.Properties.Sid.eq(sid);
        WhereCondition msgExTypeCondition = RXMessageDao.Properties.MsgTypeEx.isNull();
        WhereCondition msgExTypeCondition2 = RXMessageDao.Properties.MsgTypeEx.eq(UserData.messagType.RICH_IMAGE.ordinal());
        QueryBuilder qb = getDao().queryBuilder();
        List<RXMessage> list = qb
                .where(sidWhereCondition,qb.or(msgExTypeCondition, msgExTypeCondition2) ,qb.or(conditionMsgType, conditionMsgTypeV)).orderDesc(RXMessageDao.Properties.CreatedTime).list();
        return list;
    }


    @Override
    public void update(RXMessage msg) {
        // Defaults to sending the change notice.
        update(msg, true);
    }

    /**
     * Merges the incoming message into its stored row before saving. The row is found by Id when
     * Id is positive, otherwise by msgId; a null message or msgId, or no stored row, only logs.
     */
    public void update(RXMessage msg, boolean forceNotify) {

        if (null == msg || null == msg.getMsgId()) {
            LogUtil.e(TAG, "message null or  detail.getMsgId() == null");
            return;
        }
        RXMessage message = null;
        if (msg.getId() <= 0) {
            message = getECMessage(msg.getMsgId());
        } else {
            message = getMessage(msg.getId());
        }
        if (null == message) {
            LogUtil.e(TAG, "getECMessage(detail.getMsgId() == null");
            return;
        }

        // An incoming isRead of -1 keeps the stored flag, and a positive stored created time is
        // kept, so an update does not move the message in lists sorted by created time.
        msg.setIsRead(msg.getIsRead() == (byte) -1 ? message.getIsRead() : msg.getIsRead());
        if (message.getCreatedTime() > 0) {
            msg.setCreatedTime(message.getCreatedTime());
        }
        msg.setSessionId(message.getSessionId());
        // ImgInfo is carried over only when the row was found by msgId; the stored Id is then
        // copied in so the DAO update hits that row.
        if (msg.getId() <= 0) {
            msg.setImgInfo(message.getImgInfo());
        }
        msg.setId(message.getId());

        // Failures during the save or the notice are printed and swallowed, so the caller is not
        // told.
        try {
            super.update(msg);
            if (forceNotify) {
                notifyStorageChange("update", msg.getSessionId(), msg.getSid());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the conversation of the revoked message's session and counts rows in it created at or
     * after the message whose State equals the message type's ordinal. When that count is at most
     * the unread count, unread is lowered by one (not below 0). The message update always runs
     * after that, and every exception is swallowed silently.
     */
    public void updateRevoke(final RXMessage msg) {

        try {
            RXConversation conversation = DBRXConversationTools.getInstance().queryConversionBySessionId(msg.getSessionId());
            if (null == conversation || conversation.getId() <= 0) {
                return;
            }

            WhereCondition createTimeCondition =
                    RXMessageDao.Properties.CreatedTime.ge(msg.getCreatedTime());
            WhereCondition conditionSid2 =
                    RXMessageDao.Properties.State.eq(msg.getType().ordinal());
            WhereCondition conditionSid =
                    RXMessageDao.Properties.Sid.eq(conversation.getId());
            if (null == this.getDao()) {
                return;
            }
            List<RXMessage> list =
                    getDao().queryBuilder().where(createTimeCondition, conditionSid2,conditionSid).list();
            if (list.size() <= conversation.getUnreadCount()) {
                conversation.setUnreadCount(conversation.getUnreadCount() > 0 ? conversation.getUnreadCount() - 1 : 0);
                DBRXConversationTools.getInstance().update(conversation);
            }
            this.update(msg);
        } catch (Exception e) {
        }
    }

    /**
     * Writes the entity straight through the DAO, skipping the merge in update(msg). notifyChanged
     * runs with false, and with sid -1 the listener is not called.
     */
    public void updateMessageType(RXMessage message) {
        getDao().update(message);
        notifyChanged(message.getSessionId(), false);
        notifyStorageChange("update", message.getSessionId(), -1L);
    }

    /**
     * Like updateMessageType, but notifyChanged first runs with true, and the real sid makes the
     * listener fire as well.
     */
    public void updateTxtUrlMessageType(RXMessage message) {
        getDao().update(message);
        notifyChanged(message.getSessionId(), true);
        notifyStorageChange("update", message.getSessionId(), message.getSid());
    }


    /**
     * Sets MsgTypeEx for one msgId with the value written into the SQL, then notifies with a null
     * session. It always returns -1, and exceptions are dropped.
     */
    private long updateMessageType(String msgId, int msgTypeEx) {
        try {
            String sql = "UPDATE " + "RXMESSAGE" + " SET " + RXMessageDao.Properties.MsgTypeEx.columnName
                    + " = " + msgTypeEx + "  WHERE " + RXMessageDao.Properties.MsgId.columnName + "= ?";
            this.dao.getDatabase().execSQL(sql, new Object[]{String.valueOf(msgId)});
            notifyStorageChange("update", null, -1L);
        } catch (Exception e) {
            e.getStackTrace();
        }
        return -1;
    }


    /**
     * Substring search on Text within messages whose receiver is to. Any % or _ in serachTxt works
     * as a LIKE wildcard.
     */
    public List<RXMessage> getGroupInfo(final String serachTxt, String to) {
        WhereCondition serachTxtCondition = RXMessageDao.Properties.Text.like("%" + serachTxt + "%");
        WhereCondition groupCondition = RXMessageDao.Properties.Receiver.eq(to);
        List<RXMessage> messages = dao.queryBuilder().where(serachTxtCondition).where(groupCondition).list();
        return messages;
    }

    /**
     * Text search, excluding MsgType "5", limited to rows where both receiver and sender are to or
     * newMsgList, which selects the messages exchanged between those two ids in either direction.
     */
    public List<RXMessage> getChatInfo(final String serachTxt, String to, String newMsgList) {
        WhereCondition conditionCustomer = RXMessageDao.Properties.Text.like("%" + serachTxt + "%");
        WhereCondition customerType = RXMessageDao.Properties.MsgType.notEq("5");
        WhereCondition receiverCondition = RXMessageDao.Properties.Receiver.eq(to);
        WhereCondition receiverCondition2 = RXMessageDao.Properties.Receiver.eq(newMsgList);
        WhereCondition senderCondition = RXMessageDao.Properties.Sender.eq(to);
        WhereCondition senderCondition2 = RXMessageDao.Properties.Sender.eq(newMsgList);
        QueryBuilder qb =  getDao().queryBuilder();
        List<RXMessage> messages = qb.where(conditionCustomer, customerType)
                .where(qb.or(receiverCondition, receiverCondition2), qb.or(senderCondition,senderCondition2)).list();
        return messages;
    }

    /**
     * Non-draft messages from mContact. With isALl false it returns the rows whose IsRead is "-1",
     * oldest server time first. Otherwise it returns the 5 newest rows older than serverTime; a
     * serverTime of 0 or less skips that filter, so the latest 5 come back.
     */
    public List<RXMessage> getListMsg(long serverTime, boolean isALl, String mContact) {
        LogUtil.d(TAG, "[getListMsg] time " + serverTime + " isAll " + isALl + " sender " + mContact);
        WhereCondition condition = RXMessageDao.Properties.Sender.eq("" + mContact);
        WhereCondition topCondition = RXMessageDao.Properties.BoxType.notEq(ECMessage.Direction.DRAFT.ordinal());
        QueryBuilder qb = getDao().queryBuilder();
        qb.where(condition ,topCondition);
        if (!isALl) {
            qb.where(RXMessageDao.Properties.IsRead.eq("-1"));
            qb.orderAsc(RXMessageDao.Properties.ServerTime);
        } else {
            if (serverTime > 0) {
                qb.where(RXMessageDao.Properties.ServerTime.lt(serverTime));
            }
            qb.limit(5);
            qb.orderDesc(RXMessageDao.Properties.ServerTime);
        }
        return qb.list();
    }

    /**
     * Loads every non-draft message from mContact sorted by server time descending and returns the
     * first one, the newest; null when there is none.
     */
    public RXMessage getLastMsg(String mContact) {
        LogUtil.d(TAG, "[getListMsg] sender " + mContact);
        WhereCondition condition = RXMessageDao.Properties.Sender.eq("" + mContact);
        WhereCondition topCondition = RXMessageDao.Properties.BoxType.notEq(ECMessage.Direction.DRAFT.ordinal());
        QueryBuilder qb = getDao().queryBuilder();
        qb.where(condition , topCondition);
        qb.orderDesc(RXMessageDao.Properties.ServerTime);
        List<RXMessage> result = qb.list();
        if(result != null && result.size() >0){
            return result.get(0);
        }
        return null;
    }

    interface OnMessageDbChangeListener {
        /**
         * Called with the write tag, the numeric session id and the number of rows touched; the
         * returned value is not used by the calls in this class.
         */
        long onMessageDbChanged(String tag, long sessionId, int count);
    }

    /**
     * The listener runs only for a real sid (not -1). notifyChanged always runs and is passed true
     * only for the "insert" tag.
     */
    private void notifyStorageChange(String dbTag, String sessionID, long sid) {
        LogUtil.d(TAG, "notifyStorageChange tag [" + dbTag + "] , session " + sessionID + " , sid " + sid);
        if (sid != -1 && null != mOnMessageDbChangeListener) {
            mOnMessageDbChangeListener.onMessageDbChanged(dbTag, sid, 1);
        }
        notifyChanged(sessionID, "insert".equals(dbTag));
    }

    /**
     * Same as the three-argument form, but it passes a row count for batch writes.
     */
    private void notifyStorageChange(String dbTag, String sessionID, long sid, int count) {
        LogUtil.d(TAG, "notifyStorageChange tag [" + dbTag + "] , session " + sessionID + " , sid " + sid);
        if (sid != -1 && null != mOnMessageDbChangeListener) {
            mOnMessageDbChangeListener.onMessageDbChanged(dbTag, sid, count);
        }
        notifyChanged(sessionID, "insert".equals(dbTag));
    }

    /**
     * Text messages of the session whose Text contains serchTxt, bound as a LIKE parameter,
     * excluding sender '10089', newest first. The session id is written into the SQL, and the
     * caller closes the cursor.
     */
    public Cursor queryTextMessage(String serchTxt, long sessionId) {
        String sql = "SELECT * FROM "+"RXMESSAGE"+" WHERE "+RXMessageDao.Properties.Sid.columnName+" = "+sessionId+" AND "+RXMessageDao.Properties.Text.columnName+ " LIKE ? "
                +" AND "+ RXMessageDao.Properties.MsgType.columnName+" = "+ECMessage.Type.TXT.ordinal()+" AND "+ RXMessageDao.Properties.Sender.columnName+" != '10089'";
        String sql2Ordered = sql +" ORDER BY "+ RXMessageDao.Properties.CreatedTime.columnName+" DESC";
        return getDao().getDatabase().rawQuery(sql2Ordered, new String[]{"%" + serchTxt + "%"});
    }

    /**
     * Reads the largest CreatedTime in the whole table into lastMsgTime. An empty table, a missing
     * DAO or a null cursor leaves the counter unchanged, so it stays -1 until an insert sets it.
     */
    public void initMaxCreateTime(){
        String sql = "select "
                + RXMessageDao.Properties.CreatedTime.columnName
                + " from "
                + "RXMESSAGE"
                + " order by "
                + RXMessageDao.Properties.CreatedTime.columnName
                + " DESC LIMIT 1 ";
        LogUtil.d(TAG, "get last message create time: " + sql);
        if(getDao() == null){
            return ;
        }
        Cursor cursor = getDao().getDatabase().rawQuery(sql, null);
        if (null == cursor) {
            LogUtil.e(TAG, "get last message create time failed .");
            return ;
        }

        if (cursor.moveToFirst()) {
            lastMsgTime = cursor.getLong(0);
        }

        LogUtil.d(TAG, "result msg time " + lastMsgTime);
        cursor.close();
        return ;
    }

    // Marks messages and conversations still in SENDING state as FAILED
    public void updateFailedStateBySending(){
        if(getDao() == null){
            return ;
        }
        // Both tables are changed with plain SQL, so no storage notice is sent and listeners are
        // not told.
        String sql = "UPDATE " +"RXMESSAGE"+" SET "+RXMessageDao.Properties.State.columnName+" = "+ECMessage.MessageStatus.FAILED.ordinal()+" WHERE "+RXMessageDao.Properties.State.columnName+" = "+ECMessage.MessageStatus.SENDING.ordinal();
        getDao().getDatabase().execSQL(sql);
        String sql2 = "UPDATE " +"RXCONVERSATION"+" SET "+RXConversationDao.Properties.SendStatus.columnName+" = "+ECMessage.MessageStatus.FAILED.ordinal()+" WHERE "+RXConversationDao.Properties.SendStatus.columnName+" = "+ECMessage.MessageStatus.SENDING.ordinal();
        getDao().getDatabase().execSQL(sql2);
    }

    /**
     * Picks the session's newest row by ServerTime but returns its CreatedTime; -1 when the
     * session is empty.
     */
    public long getLastMessageTime(long sessionId){
        WhereCondition condition = RXMessageDao.Properties.Sid.eq(sessionId);
        QueryBuilder qb = getDao().queryBuilder();
        qb.where(condition );
        qb.orderDesc(RXMessageDao.Properties.ServerTime).limit(1);
        List<RXMessage> result = qb.list();
        if(result != null && result.size() >0){
            return result.get(0).getCreatedTime();
        }else{
            return -1l;
        }
    }

    /**
     * Picks the session's oldest row by ServerTime and returns its CreatedTime; -1 when the
     * session is empty.
     */
    public long getFirstMessageTime(long sessionId){
        WhereCondition condition = RXMessageDao.Properties.Sid.eq(sessionId);
        QueryBuilder qb = getDao().queryBuilder();
        qb.where(condition );
        qb.orderAsc(RXMessageDao.Properties.ServerTime).limit(1);
        List<RXMessage> result = qb.list();
        if(result != null && result.size() >0){
            return result.get(0).getCreatedTime();
        }else{
            return -1l;
        }
    }

    /**
     * Returns the msgId of the earliest-created message whose ServerTime lies between the two
     * bounds, both included; an empty string when none match.
     */
    public String getFirstMessageInSession(long sid , long startTime ,long endTime){
        WhereCondition condition = RXMessageDao.Properties.Sid.eq(sid);
        WhereCondition serverTimeCondition = RXMessageDao.Properties.ServerTime.between(startTime , endTime);
        QueryBuilder qb = getDao().queryBuilder();
        qb.where(condition, serverTimeCondition);
        qb.orderAsc(RXMessageDao.Properties.CreatedTime).limit(1);
        List<RXMessage> result = qb.list();
        if(result != null && result.size() >0){
            return result.get(0).getMsgId();
        }else{
            return "";
        }
    }

    /**
     * Counts the session's rows with ServerTime in the half-open range, start included and end
     * excluded, unlike the closed range in getFirstMessageInSession. Example: start 100 and end
     * 200 count 100 but not 200. Returns 0 when there is no DAO.
     */
    public int getMessageCount(long sessionId , long startTime , long endTime) {
        if(getDao() == null){
            return 0 ;
        }
        String sql = "SELECT COUNT(*) FROM "
                + "RXMESSAGE"
                +" WHERE "
                + RXMessageDao.Properties.Sid.columnName
                + " = "
                + sessionId
                + " AND "
                + RXMessageDao.Properties.ServerTime.columnName
                + " >= " +startTime
                + " AND "
                +RXMessageDao.Properties.ServerTime.columnName
                + " < "
                +endTime;
        Cursor cursor = getDao().getDatabase().rawQuery(sql, null);
        int count = 0;
        if(cursor != null && cursor.moveToFirst()){
            count = cursor.getInt(0);
        }
        if (cursor != null) {
            cursor.close();
        }
        return count;
    }
}
