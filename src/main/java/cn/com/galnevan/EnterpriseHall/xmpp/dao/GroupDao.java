package cn.com.galnevan.EnterpriseHall.xmpp.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import cn.com.galnevan.EnterpriseHall.xmpp.model.GroupInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The groups (MUC rooms) this account belongs to, with their members by affiliation.
 */
public class GroupDao {

    private final ChatDbHelper helper;

    public GroupDao(Context context) {
        helper = ChatDbHelper.get(context);
    }

    /** Inserts or replaces a group; its notify flag and blocked state are kept. */
    public void saveGroup(GroupInfo g) {
        ContentValues v = new ContentValues();
        v.put("jid", g.getId());
        v.put("name", g.getName());
        v.put("title", g.getTitle());
        v.put("description", g.getDescription());
        v.put("owners", TextUtils.join(",", g.getOwners()));
        v.put("managers", TextUtils.join(",", g.getManagers()));
        v.put("members", TextUtils.join(",", g.getMembers()));
        v.put("guests", TextUtils.join(",", g.getGuests()));
        if (isGroupExist(g.getId())) {
            helper.getWritableDatabase().update("grp", v, "jid = ?", new String[]{g.getId()});
        } else {
            v.put("notify", g.getNotifyFlag());
            v.put("blocked", 0);
            helper.getWritableDatabase().insert("grp", null, v);
        }
    }

    public void deleteGroup(String jid) {
        helper.getWritableDatabase().delete("grp", "jid = ?", new String[]{jid});
    }

    public boolean isGroupExist(String jid) {
        Cursor c = helper.getReadableDatabase().rawQuery("SELECT 1 FROM grp WHERE jid = ?", new String[]{jid});
        try {
            return c.moveToFirst();
        } finally {
            c.close();
        }
    }

    public GroupInfo getGroup(String jid) {
        Cursor c = helper.getReadableDatabase().rawQuery("SELECT * FROM grp WHERE jid = ?", new String[]{jid});
        try {
            return c.moveToFirst() ? read(c) : null;
        } finally {
            c.close();
        }
    }

    public GroupInfo queryGroup(String jid) {
        return getGroup(jid);
    }

    public List<GroupInfo> queryGroups() {
        List<GroupInfo> list = new ArrayList<GroupInfo>();
        Cursor c = helper.getReadableDatabase().rawQuery("SELECT * FROM grp ORDER BY name", null);
        while (c.moveToNext()) {
            list.add(read(c));
        }
        c.close();
        return list;
    }

    public List<GroupInfo> getAllGroups() {
        return queryGroups();
    }

    public List<GroupInfo> getGroups() {
        return queryGroups();
    }

    public void updateNotifyFlag(String jid, int flag) {
        ContentValues v = new ContentValues();
        v.put("notify", flag);
        helper.getWritableDatabase().update("grp", v, "jid = ?", new String[]{jid});
    }

    public void setBlocked(String jid, boolean blocked) {
        ContentValues v = new ContentValues();
        v.put("blocked", blocked ? 1 : 0);
        helper.getWritableDatabase().update("grp", v, "jid = ?", new String[]{jid});
    }

    /** A blocked room's messages are dropped. */
    public boolean isBlocked(String jid) {
        Cursor c = helper.getReadableDatabase().rawQuery("SELECT blocked FROM grp WHERE jid = ?", new String[]{jid});
        try {
            return c.moveToFirst() && c.getInt(0) == 1;
        } finally {
            c.close();
        }
    }

    private static List<String> split(String s) {
        List<String> list = new ArrayList<String>();
        if (!TextUtils.isEmpty(s)) {
            list.addAll(Arrays.asList(s.split(",")));
        }
        return list;
    }

    private static GroupInfo read(Cursor c) {
        GroupInfo g = new GroupInfo(c.getString(c.getColumnIndex("jid")), c.getString(c.getColumnIndex("name")));
        g.setTitle(c.getString(c.getColumnIndex("title")));
        g.setDescription(c.getString(c.getColumnIndex("description")));
        g.setOwners(split(c.getString(c.getColumnIndex("owners"))));
        g.setManagers(split(c.getString(c.getColumnIndex("managers"))));
        g.setMembers(split(c.getString(c.getColumnIndex("members"))));
        g.setGuests(split(c.getString(c.getColumnIndex("guests"))));
        g.setNotifyFlag(c.getInt(c.getColumnIndex("notify")));
        return g;
    }
}
