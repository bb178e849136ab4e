package cn.com.galnevan.EnterpriseHall.xmpp.group;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import cn.com.galnevan.EnterpriseHall.xmpp.dao.ChatDbHelper;
import cn.com.galnevan.EnterpriseHall.xmpp.info.ChatMessage2;

import java.util.ArrayList;
import java.util.List;

/**
 * The friend and group notices, one per (from, to, group), newest first.
 */
public class MessageDao2 {

    private final ChatDbHelper helper;

    public MessageDao2(Context context) {
        helper = ChatDbHelper.get(context);
    }

    private static String n(String s) {
        return s == null ? "" : s;
    }

    public boolean exists(String from, String to, String groupId) {
        Cursor c = helper.getReadableDatabase().rawQuery(
                "SELECT 1 FROM notice WHERE from_user = ? AND to_user = ? AND group_id = ?",
                new String[]{n(from), n(to), n(groupId)});
        try {
            return c.moveToFirst();
        } finally {
            c.close();
        }
    }

    public boolean containsMessage(String from, String to, String groupId) {
        return exists(from, to, groupId);
    }

    private ContentValues values(ChatMessage2 m) {
        ContentValues v = new ContentValues();
        v.put("from_user", n(m.getFrom()));
        v.put("to_user", n(m.getTo()));
        v.put("group_id", n(m.getGroupId()));
        v.put("group_name", m.getGroupName());
        v.put("message", m.getMessage());
        v.put("type", m.getType());
        v.put("read_state", m.getReadState());
        v.put("time", m.getTime());
        return v;
    }

    public long insert(ChatMessage2 m) {
        return helper.getWritableDatabase().insert("notice", null, values(m));
    }

    public long insertMessage(ChatMessage2 m) {
        return insert(m);
    }

    /** Replaces the notice of the same (from, to, group). */
    public void update(ChatMessage2 m) {
        helper.getWritableDatabase().update("notice", values(m), "from_user = ? AND to_user = ? AND group_id = ?",
                new String[]{n(m.getFrom()), n(m.getTo()), n(m.getGroupId())});
    }

    public List<ChatMessage2> queryAll() {
        List<ChatMessage2> list = new ArrayList<ChatMessage2>();
        Cursor c = helper.getReadableDatabase().rawQuery("SELECT * FROM notice ORDER BY time DESC, _id DESC", null);
        while (c.moveToNext()) {
            ChatMessage2 m = new ChatMessage2(c.getString(c.getColumnIndex("from_user")),
                    c.getString(c.getColumnIndex("to_user")), c.getString(c.getColumnIndex("group_id")),
                    c.getString(c.getColumnIndex("message")), c.getInt(c.getColumnIndex("type")),
                    c.getInt(c.getColumnIndex("read_state")), c.getLong(c.getColumnIndex("time")));
            m.setId(c.getLong(c.getColumnIndex("_id")));
            m.setGroupName(c.getString(c.getColumnIndex("group_name")));
            list.add(m);
        }
        c.close();
        return list;
    }

    public int getUnreadCount() {
        Cursor c = helper.getReadableDatabase().rawQuery("SELECT COUNT(*) FROM notice WHERE read_state = ?",
                new String[]{String.valueOf(ChatMessage2.ReadState.NO_READ.ordinal())});
        try {
            return c.moveToFirst() ? c.getInt(0) : 0;
        } finally {
            c.close();
        }
    }

    public void markAllRead() {
        ContentValues v = new ContentValues();
        v.put("read_state", ChatMessage2.ReadState.IS_READ.ordinal());
        helper.getWritableDatabase().update("notice", v, null, null);
    }

    public void deleteAll() {
        helper.getWritableDatabase().delete("notice", null, null);
    }

    public void clear() {
        deleteAll();
    }

    public void clearAll() {
        deleteAll();
    }

    public void clearNoticeByTo(String to, String groupId) {
        helper.getWritableDatabase().delete("notice", "to_user = ? AND group_id = ?", new String[]{n(to), n(groupId)});
    }

    public void clearNoticeByFrom(String from, String groupId) {
        helper.getWritableDatabase().delete("notice", "from_user = ? AND group_id = ?",
                new String[]{n(from), n(groupId)});
    }

    /** The database is shared and stays open; nothing to release. */
    public void close() {
    }
}
