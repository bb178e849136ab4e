package com.yuntongxun.plugin.greendao3.dao.imdao.dbtools;

import android.database.Cursor;
import android.text.TextUtils;

import com.yuntongxun.ecsdk.ECMessage;
import com.yuntongxun.ecsdk.im.ECTextMessageBody;
import com.yuntongxun.plugin.common.common.utils.LogUtil;
import com.yuntongxun.plugin.greendao3.dao.imdao.bean.RXConversation;
import com.yuntongxun.plugin.greendao3.dao.imdao.bean.RXConversationDao;
import com.yuntongxun.plugin.greendao3.dao.imdao.bean.RXMessage;
import com.yuntongxun.plugin.greendao3.dao.imdao.bean.RXMessageDao;
import com.yuntongxun.plugin.greendao3.dao.imdao.bean.RXUserSetting;
import com.yuntongxun.plugin.greendao3.dao.imdao.bean.RXUserSettingDao;
import com.yuntongxun.plugin.greendao3.helper.DaoHelper;
import com.yuntongxun.plugin.greendao3.helper.DaoMasterHelper;

import org.greenrobot.greendao.AbstractDao;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * The conversation list: one row per session with its last message, time and unread count.
 * Kept up to date from the message table (as its change listener): a stored received message
 * that is not yet read counts as unread, unless the session is the one being chatted in.
 */
public class DBRXConversationTools extends DaoHelper<RXConversation> implements DBECMessageTools.OnMessageDbChangeListener {

    private static final String TAG = LogUtil.getLogUtilsTag(DBRXConversationTools.class);

    private static DBRXConversationTools mInstance;

    public static synchronized DBRXConversationTools getInstance() {
        if (mInstance == null) {
            mInstance = new DBRXConversationTools();
            DBECMessageTools.getInstance().setOnMessageDbChangeListener(mInstance);
        }
        return mInstance;
    }

    private DBRXConversationTools() {
    }

    @Override
    protected AbstractDao initDao() {
        return DaoMasterHelper.getInstance().getDao(RXConversation.class);
    }

    @Override
    protected void resetDao() {
        mInstance = null;
    }

    private RXConversation loadById(long id) {
        List<RXConversation> list = query(RXConversationDao.Properties.Id.eq(id));
        return list.isEmpty() ? null : list.get(0);
    }

    /** The session's row, or null. */
    public RXConversation queryConversionBySessionId(String sessionId) {
        if (TextUtils.isEmpty(sessionId) || getDao() == null) return null;
        List<RXConversation> list = query(RXConversationDao.Properties.SessionId.eq(sessionId));
        return list.isEmpty() ? null : list.get(0);
    }

    /**
     * The session's row, made (empty) if the session has none yet. A write transaction, not a lock
     * of this object, keeps two callers from both making it: a message being stored calls this
     * while its own transaction holds the database, so a lock taken after the database's would
     * deadlock with {@link #onMessageDbChanged}.
     */
    public RXConversation getOrCreateSessionId(final String sessionId) {
        return getDao().getSession().callInTxNoException(new Callable<RXConversation>() {
            @Override
            public RXConversation call() {
                RXConversation c = queryConversionBySessionId(sessionId);
                if (c == null) {
                    c = new RXConversation();
                    c.setSessionId(sessionId);
                    c.setContactId(sessionId);
                    c.setDateTime(System.currentTimeMillis());
                    insert(c, false);
                }
                return c;
            }
        });
    }

    /** Pins the session's chat, or unpins it: the chat list sorts by this flag. */
    public void setStickyTop(String sessionId, boolean stickyTop) {
        RXConversation c = getOrCreateSessionId(sessionId);
        c.setStickyTop(stickyTop);
        update(c);
    }

    /** The id of the session's row, -1 if none. */
    public long getThreadId(String sessionId) {
        RXConversation c = queryConversionBySessionId(sessionId);
        return c == null || c.getId() == null ? -1 : c.getId();
    }

    public int getUnreadCount(String sessionId) {
        RXConversation c = queryConversionBySessionId(sessionId);
        return c == null ? 0 : c.getUnreadCount();
    }

    /** Unread messages of all sessions. */
    public int queryAllSessionUnreadCount() {
        return sumUnread(null);
    }

    /** Unread messages of the sessions whose notices are muted. */
    public int getUnNotifyUnreadCount() {
        AbstractDao<RXUserSetting, ?> settings = DaoMasterHelper.getInstance().getDao(RXUserSetting.class);
        if (settings == null) return 0;
        List<String> muted = new ArrayList<>();
        for (RXUserSetting s : settings.queryBuilder().list()) {
            if (!s.getNewMsgNotification()) muted.add(s.getUsername());
        }
        return muted.isEmpty() ? 0 : sumUnread(muted);
    }

    private int sumUnread(List<String> sessions) {
        int sum = 0;
        List<RXConversation> rows = sessions == null ? query()
                : query(RXConversationDao.Properties.SessionId.in(sessions));
        for (RXConversation c : rows) sum += Math.max(0, c.getUnreadCount());
        return sum;
    }

    /** How many sessions have unread messages. */
    public int getUnreadSessionCount() {
        int n = 0;
        for (RXConversation c : query()) {
            if (c.getUnreadCount() > 0) n++;
        }
        return n;
    }

    /** Session ids, pinned first, then by the time of their last message, newest first. */
    public List<String> getRecentConversation(boolean withEmpty) {
        List<String> ids = new ArrayList<>();
        if (getDao() == null) return ids;
        List<RXConversation> rows = getDao().queryBuilder()
                .orderDesc(RXConversationDao.Properties.StickyTop, RXConversationDao.Properties.DateTime).list();
        for (RXConversation c : rows) {
            if (withEmpty || !TextUtils.isEmpty(c.getLastMsgId())) ids.add(c.getSessionId());
        }
        return ids;
    }

    /** Marks the session (by row id) read: its unread count and its received messages. */
    public void setChattingSessionRead(long threadId) {
        if (getDao() == null || threadId < 0) return;
        RXConversation c = loadById(threadId);
        if (c != null) updateChattingSessionRead(c.getSessionId());
    }

    /** Marks the session read: its unread count and its received messages. */
    public void updateChattingSessionRead(String sessionId) {
        RXConversation c = queryConversionBySessionId(sessionId);
        if (c == null || getDao() == null) return;
        getDao().getDatabase().execSQL("UPDATE " + RXMessageDao.TABLENAME + " SET " + RXMessageDao.Properties.IsRead.columnName
                        + " = 0 WHERE " + RXMessageDao.Properties.Sid.columnName + " = ? AND "
                        + RXMessageDao.Properties.BoxType.columnName + " = ?",
                new Object[]{c.getId(), ECMessage.Direction.RECEIVE.ordinal()});
        c.setUnreadCount(0);
        update(c);
        notifyChanged(sessionId, false);
    }

    /**
     * Removes the session's messages; with deleteConversation the row goes too, else it stays
     * empty (no last message, nothing unread).
     */
    public void deleteChatting(String sessionId, boolean deleteConversation) {
        RXConversation c = queryConversionBySessionId(sessionId);
        if (c == null || getDao() == null) return;
        getDao().getDatabase().execSQL("DELETE FROM " + RXMessageDao.TABLENAME + " WHERE "
                + RXMessageDao.Properties.Sid.columnName + " = ?", new Object[]{c.getId()});
        if (deleteConversation) {
            delete(c);
        } else {
            clearSummary(c);
            update(c);
        }
        notifyChanged(sessionId, false);
    }

    @Override
    public void deleteAll() {
        super.deleteAll();
        notifyChanged("*", false);
    }

    private static void clearSummary(RXConversation c) {
        c.setUnreadCount(0);
        c.setContent("");
        c.setLastMsgId(null);
        c.setMsgType(0);
        c.setSum(0);
    }

    /** Brings the session row (by id) up to date after its messages changed, in one write transaction. */
    @Override
    public long onMessageDbChanged(final String tag, final long sid, int count) {
        if (getDao() == null) return -1;
        return getDao().getSession().callInTxNoException(new Callable<Long>() {
            @Override
            public Long call() {
                RXConversation c = loadById(sid);
                if (c == null) return -1L;
                DBECMessageTools messages = DBECMessageTools.getInstance();
                RXMessage last = messages.getLastECMessageForSid(sid);
                if (last == null) {
                    clearSummary(c);
                } else {
                    c.setLastMsgId(last.getMsgId());
                    c.setMsgType(last.getType() == null ? 0 : last.getType().ordinal());
                    c.setBoxType(last.getDirection() == null ? 0 : last.getDirection().ordinal());
                    c.setSendStatus(last.getMsgStatus() == null ? 0 : last.getMsgStatus().ordinal());
                    c.setDateTime(last.getMsgTime() > 0 ? last.getMsgTime() : last.getCreatedTime());
                    c.setUserData(last.getUserData());
                    c.setUsername(last.getForm());
                    c.setContent(last.getBody() instanceof ECTextMessageBody ? ((ECTextMessageBody) last.getBody()).getMessage() : "");
                    c.setSum(messages.queryIMCountForSession(sid));
                    c.setUnreadCount(messages.isChattingCurrent(c.getSessionId()) ? 0 : countUnread(sid));
                }
                update(c);
                LogUtil.d(TAG, "conversation " + c.getSessionId() + " " + tag + " unread " + c.getUnreadCount());
                return sid;
            }
        });
    }

    /** Received messages of the session not yet read (isRead is 0 once read). */
    private int countUnread(long sid) {
        Cursor cursor = getDao().getDatabase().rawQuery("SELECT COUNT(*) FROM " + RXMessageDao.TABLENAME + " WHERE "
                + RXMessageDao.Properties.Sid.columnName + " = ? AND " + RXMessageDao.Properties.BoxType.columnName
                + " = ? AND " + RXMessageDao.Properties.IsRead.columnName + " != 0", new String[]{String.valueOf(sid),
                String.valueOf(ECMessage.Direction.RECEIVE.ordinal())});
        try {
            return cursor.moveToFirst() ? cursor.getInt(0) : 0;
        } finally {
            cursor.close();
        }
    }
}
