package cn.com.galnevan.EnterpriseHall.xmpp.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.com.galnevan.EnterpriseHall.xmpp.model.ChatMessage;
import cn.com.galnevan.EnterpriseHall.xmpp.model.ChatSession;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The chat messages of every session, newest last.
 */
public class MessageDao {

    private final ChatDbHelper helper;
    private final SessionDao sessionDao;
    private final Context context;

    public MessageDao(Context context) {
        this.context = context.getApplicationContext();
        helper = ChatDbHelper.get(context);
        sessionDao = new SessionDao(context);
    }

    /** Stores a message and moves its session's last time forward. */
    public void insertMessage(ChatMessage m) {
        ContentValues v = new ContentValues();
        v.put("packet_id", m.getPacketId());
        v.put("session_id", m.getSessionId());
        v.put("resource", m.getResource());
        v.put("from_who", m.getFromWho());
        v.put("content", m.getContent());
        v.put("type", m.getType());
        v.put("direction", m.getDirection());
        v.put("state", m.getState());
        v.put("time", m.getTime());
        v.put("receipt", m.getReceipt());
        v.put("file_path", m.getFilePath());
        v.put("file_size", m.getFileSize());
        v.put("voice_time", m.getVoiceTime());
        helper.getWritableDatabase().insert("message", null, v);
        List<ChatMessage> newest = queryMessages(m.getSessionId(), 0, 1);
        if (newest.isEmpty() || newest.get(0).getTime() <= m.getTime()) {
            sessionDao.updateLastTime(m.getSessionId(), m.getTime());
        }
    }

    public boolean exists(String packetId) {
        Cursor c = helper.getReadableDatabase().rawQuery("SELECT 1 FROM message WHERE packet_id = ?",
                new String[]{packetId});
        try {
            return c.moveToFirst();
        } finally {
            c.close();
        }
    }

    /**
     * The messages of a session from the newest back: skips the newest {@code start}, takes up to
     * {@code count}, and returns them oldest first.
     */
    public List<ChatMessage> queryMessages(String sessionId, int start, int count) {
        List<ChatMessage> list = new ArrayList<ChatMessage>();
        Cursor c = helper.getReadableDatabase().rawQuery(
                "SELECT * FROM message WHERE session_id = ? ORDER BY time DESC, rowid DESC LIMIT ? OFFSET ?",
                new String[]{sessionId, String.valueOf(count), String.valueOf(start)});
        while (c.moveToNext()) {
            list.add(read(c));
        }
        c.close();
        Collections.reverse(list);
        return list;
    }

    public ChatMessage getMessage(String packetId) {
        Cursor c = helper.getReadableDatabase().rawQuery("SELECT * FROM message WHERE packet_id = ?",
                new String[]{packetId});
        try {
            return c.moveToFirst() ? read(c) : null;
        } finally {
            c.close();
        }
    }

    public int getMessageCount(String sessionId) {
        Cursor c = helper.getReadableDatabase().rawQuery("SELECT COUNT(*) FROM message WHERE session_id = ?",
                new String[]{sessionId});
        try {
            return c.moveToFirst() ? c.getInt(0) : 0;
        } finally {
            c.close();
        }
    }

    /** Sets the delivery state of the message with that id and direction. */
    public void updateStatus(String packetId, int direction, int state) {
        ContentValues v = new ContentValues();
        v.put("state", state);
        helper.getWritableDatabase().update("message", v, "packet_id = ? AND direction = ?",
                new String[]{packetId, String.valueOf(direction)});
    }

    public void updateReceipt(String packetId, String receipt) {
        ContentValues v = new ContentValues();
        v.put("receipt", receipt);
        helper.getWritableDatabase().update("message", v, "packet_id = ?", new String[]{packetId});
    }

    public void deleteMessage(String packetId) {
        helper.getWritableDatabase().delete("message", "packet_id = ?", new String[]{packetId});
    }

    public void deleteBySession(String sessionId) {
        helper.getWritableDatabase().delete("message", "session_id = ?", new String[]{sessionId});
    }

    /** Removes a session from the list together with its messages. */
    public void removeSession(String sessionId) {
        deleteBySession(sessionId);
        sessionDao.deleteSession(sessionId);
    }

    /**
     * The sessions that have messages, those pinned (the ids in the preference Chat_PlaceTopIds)
     * first, then newest first; each with its last message and unread count.
     */
    public List<ChatSession> getChatSessions() {
        List<ChatSession> sessions = new ArrayList<ChatSession>();
        SQLiteDatabase db = helper.getReadableDatabase();
        Cursor c = db.rawQuery("SELECT session_id, MAX(time) FROM message GROUP BY session_id ORDER BY MAX(time) DESC",
                null);
        while (c.moveToNext()) {
            ChatSession s = new ChatSession();
            s.setSessionId(c.getString(0));
            s.setLastTime(c.getLong(1));
            List<ChatMessage> last = queryMessages(s.getSessionId(), 0, 1);
            if (!last.isEmpty()) {
                s.setLastMessage(last.get(0));
            }
            s.setUnreadCount(sessionDao.getUnreadCount(s.getSessionId()));
            sessions.add(s);
        }
        c.close();
        String pinned = "," + cn.com.galnevan.EnterpriseHall.util.PreferenceUtils.getString(context, "Chat_PlaceTopIds") + ",";
        List<ChatSession> ordered = new ArrayList<ChatSession>();
        for (ChatSession s : sessions) {
            s.setPlacedTop(pinned.contains("," + s.getSessionId() + ","));
            if (s.isPlacedTop()) ordered.add(s);
        }
        for (ChatSession s : sessions) {
            if (!s.isPlacedTop()) ordered.add(s);
        }
        return ordered;
    }

    static ChatMessage read(Cursor c) {
        ChatMessage m = new ChatMessage();
        m.setPacketId(c.getString(c.getColumnIndex("packet_id")));
        m.setSessionId(c.getString(c.getColumnIndex("session_id")));
        m.setResource(c.getString(c.getColumnIndex("resource")));
        m.setFromWho(c.getString(c.getColumnIndex("from_who")));
        m.setContent(c.getString(c.getColumnIndex("content")));
        m.setType(c.getInt(c.getColumnIndex("type")));
        m.setDirection(c.getInt(c.getColumnIndex("direction")));
        m.setState(c.getInt(c.getColumnIndex("state")));
        m.setTime(c.getLong(c.getColumnIndex("time")));
        m.setReceipt(c.getString(c.getColumnIndex("receipt")));
        m.setFilePath(c.getString(c.getColumnIndex("file_path")));
        m.setFileSize(c.getString(c.getColumnIndex("file_size")));
        m.setVoiceTime(c.getInt(c.getColumnIndex("voice_time")));
        return m;
    }
}
