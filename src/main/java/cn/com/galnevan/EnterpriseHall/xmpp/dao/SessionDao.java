package cn.com.galnevan.EnterpriseHall.xmpp.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import cn.com.galnevan.EnterpriseHall.xmpp.model.ChatSession;

/**
 * Per-session unread count and last message time.
 */
public class SessionDao {

    private final ChatDbHelper helper;

    public SessionDao(Context context) {
        helper = ChatDbHelper.get(context);
    }

    public ChatSession getSession(String sessionId) {
        Cursor c = helper.getReadableDatabase().rawQuery(
                "SELECT unread, last_time FROM session WHERE session_id = ?", new String[]{sessionId});
        try {
            if (!c.moveToFirst()) {
                return null;
            }
            ChatSession s = new ChatSession();
            s.setSessionId(sessionId);
            s.setUnreadCount(c.getInt(0));
            s.setLastTime(c.getLong(1));
            return s;
        } finally {
            c.close();
        }
    }

    public int getUnreadCount(String sessionId) {
        ChatSession s = getSession(sessionId);
        return s == null ? 0 : s.getUnreadCount();
    }

    public void setUnreadCount(String sessionId, int count) {
        ensure(sessionId);
        ContentValues v = new ContentValues();
        v.put("unread", count);
        helper.getWritableDatabase().update("session", v, "session_id = ?", new String[]{sessionId});
    }

    public void increaseUnread(String sessionId) {
        setUnreadCount(sessionId, getUnreadCount(sessionId) + 1);
    }

    /** The sum of all unread counts. */
    public int getTotalUnread() {
        Cursor c = helper.getReadableDatabase().rawQuery("SELECT SUM(unread) FROM session", null);
        try {
            return c.moveToFirst() ? c.getInt(0) : 0;
        } finally {
            c.close();
        }
    }

    public void updateLastTime(String sessionId, long time) {
        ensure(sessionId);
        ContentValues v = new ContentValues();
        v.put("last_time", time);
        helper.getWritableDatabase().update("session", v, "session_id = ?", new String[]{sessionId});
    }

    public void deleteSession(String sessionId) {
        helper.getWritableDatabase().delete("session", "session_id = ?", new String[]{sessionId});
    }

    private void ensure(String sessionId) {
        if (getSession(sessionId) == null) {
            ContentValues v = new ContentValues();
            v.put("session_id", sessionId);
            v.put("unread", 0);
            v.put("last_time", 0);
            helper.getWritableDatabase().insert("session", null, v);
        }
    }
}
