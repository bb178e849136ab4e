package cn.com.galnevan.EnterpriseHall.xmpp.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import cn.com.galnevan.EnterpriseHall.xmpp.info.Friend;
import cn.com.galnevan.EnterpriseHall.xmpp.model.ChatMessage;

import java.util.ArrayList;
import java.util.List;

/**
 * The roster kept locally: friends by bare jid, with their presence.
 */
public class FriendDao {

    private final ChatDbHelper helper;

    public FriendDao(Context context) {
        helper = ChatDbHelper.get(context);
    }

    public void saveFriend(String jid, String name) {
        ContentValues v = new ContentValues();
        v.put("jid", jid);
        v.put("name", name);
        if (isFriend(jid)) {
            helper.getWritableDatabase().update("friend", v, "jid = ?", new String[]{jid});
        } else {
            v.put("presence", ChatMessage.PresenceStatus.OFFLINE.ordinal());
            v.put("focus", 0);
            helper.getWritableDatabase().insert("friend", null, v);
        }
    }

    public void updateName(String jid, String name) {
        ContentValues v = new ContentValues();
        v.put("name", name);
        helper.getWritableDatabase().update("friend", v, BY_ID, args(jid));
    }

    public void deleteFriend(String jid) {
        helper.getWritableDatabase().delete("friend", "jid = ?", new String[]{jid});
    }

    public void clear() {
        helper.getWritableDatabase().delete("friend", null, null);
    }

    /** A friend given by bare jid or by user id (the part before '@'). */
    private static final String BY_ID = "jid = ? OR jid LIKE ? ESCAPE '\\'";

    private static String[] args(String id) {
        String p = id.replace("\\", "\\\\").replace("%", "\\%").replace("_", "\\_");
        return new String[]{id, id.contains("@") ? p : p + "@%"};
    }

    public boolean isFriend(String jid) {
        Cursor c = helper.getReadableDatabase().rawQuery("SELECT 1 FROM friend WHERE " + BY_ID, args(jid));
        try {
            return c.moveToFirst();
        } finally {
            c.close();
        }
    }

    public void updatePresence(String jid, int presence) {
        ContentValues v = new ContentValues();
        v.put("presence", presence);
        helper.getWritableDatabase().update("friend", v, "jid = ?", new String[]{jid});
    }

    /** The stored presence ordinal, OFFLINE for a jid not in the roster. */
    public int getPresence(String jid) {
        Cursor c = helper.getReadableDatabase().rawQuery("SELECT presence FROM friend WHERE " + BY_ID, args(jid));
        try {
            return c.moveToFirst() ? c.getInt(0) : ChatMessage.PresenceStatus.OFFLINE.ordinal();
        } finally {
            c.close();
        }
    }

    /** Online friends first, then by name. */
    public List<Friend> getFriends() {
        List<Friend> list = new ArrayList<Friend>();
        Cursor c = helper.getReadableDatabase().rawQuery(
                "SELECT jid, name, presence, focus FROM friend ORDER BY presence DESC, name", null);
        while (c.moveToNext()) {
            Friend f = new Friend(c.getString(0), c.getString(1), c.getInt(2));
            f.setFocus(c.getInt(3));
            list.add(f);
        }
        c.close();
        return list;
    }

    /** User ids (the part before '@') of all friends. */
    public List<String> getFriendIds() {
        List<String> ids = new ArrayList<String>();
        for (Friend f : getFriends()) {
            ids.add(f.getUserId());
        }
        return ids;
    }
}
