package cn.com.galnevan.EnterpriseHall.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.com.galnevan.EnterpriseHall.model.Contact;
import cn.com.galnevan.EnterpriseHall.xmpp.dao.ChatDbHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * The organisation tree as last fetched (units and people by parent), and the special-attention
 * flag of people.
 */
public class OrgDao {

    private final ChatDbHelper helper;

    public OrgDao(Context context) {
        helper = ChatDbHelper.get(context);
    }

    private static ContentValues values(Contact c) {
        ContentValues v = new ContentValues();
        v.put("id", c.getId());
        if (c.getParentId() != null) v.put("parent_id", c.getParentId());
        v.put("name", c.getName());
        v.put("node_type", Integer.parseInt(c.getNodeType()));
        v.put("im_login_id", c.getImLoginId());
        v.put("icon_id", c.getIconId());
        return v;
    }

    /** Inserts or updates a node, keeping its focus flag and sort order. */
    public void insertUser(Contact c) {
        SQLiteDatabase db = helper.getWritableDatabase();
        if (db.update("org", values(c), "id = ?", new String[]{c.getId()}) == 0) {
            ContentValues v = values(c);
            v.put("focus", c.getFocus());
            v.put("sort", 0);
            db.insert("org", null, v);
        }
    }

    /** Stores the children of a unit in the order given. */
    public void saveAll(List<Contact> nodes) {
        SQLiteDatabase db = helper.getWritableDatabase();
        db.beginTransaction();
        try {
            for (int i = 0; i < nodes.size(); i++) {
                insertUser(nodes.get(i));
                ContentValues v = new ContentValues();
                v.put("sort", i);
                db.update("org", v, "id = ?", new String[]{nodes.get(i).getId()});
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    private ArrayList<Contact> query(String where, String[] args) {
        ArrayList<Contact> list = new ArrayList<Contact>();
        Cursor c = helper.getReadableDatabase().rawQuery(
                "SELECT id, parent_id, name, node_type, im_login_id, icon_id, focus FROM org WHERE " + where
                        + " ORDER BY node_type, sort, name", args);
        while (c.moveToNext()) {
            Contact n = new Contact(c.getString(0), c.getString(2), String.valueOf(c.getInt(3)));
            n.setParentId(c.getString(1));
            n.setImLoginId(c.getString(4));
            n.setIconId(c.getString(5));
            n.setFocus(c.getInt(6));
            list.add(n);
        }
        c.close();
        return list;
    }

    public ArrayList<Contact> queryByParentId(String parentId) {
        return query("parent_id = ?", new String[]{parentId == null ? "" : parentId});
    }

    public ArrayList<Contact> queryChildren(String parentId) {
        return queryByParentId(parentId);
    }

    public Contact queryById(String id) {
        List<Contact> list = query("id = ?", new String[]{id});
        return list.isEmpty() ? null : list.get(0);
    }

    public Contact getContact(String id) {
        return queryById(id);
    }

    public Contact queryContact(String id) {
        return queryById(id);
    }

    /** A person by user id or IM login id. */
    public Contact getUser(String id) {
        List<Contact> list = query("id = ? OR im_login_id = ?", new String[]{id, id});
        return list.isEmpty() ? null : list.get(0);
    }

    public boolean containsUser(String id) {
        return getUser(id) != null;
    }

    /** The ids of the people under special attention (the friend picker leaves them out). */
    public List<String> getUserIds() {
        List<String> ids = new ArrayList<String>();
        for (Contact c : getFocusUsers()) {
            ids.add(c.getId());
        }
        return ids;
    }

    /** People whose name or IM login id contains the text. */
    public List<Contact> searchUsers(String text) {
        String like = "%" + text + "%";
        return query("node_type = ? AND (name LIKE ? OR im_login_id LIKE ?)",
                new String[]{Contact.NodeType.USER_NODE.getType(), like, like});
    }

    public List<Contact> getFocusUsers() {
        return query("focus = 1", null);
    }

    /** Sets the focus flag of a person given by user id or IM login id. */
    public void updateFocus(String id, int flag) {
        ContentValues v = new ContentValues();
        v.put("focus", flag);
        helper.getWritableDatabase().update("org", v, "id = ? OR im_login_id = ?", new String[]{id, id});
    }

    public void updateAvatar(String id, String iconId) {
        ContentValues v = new ContentValues();
        v.put("icon_id", iconId);
        helper.getWritableDatabase().update("org", v, "id = ?", new String[]{id});
    }

    public void clear() {
        helper.getWritableDatabase().delete("org", null, null);
    }

    public void deleteAll() {
        clear();
    }
}
