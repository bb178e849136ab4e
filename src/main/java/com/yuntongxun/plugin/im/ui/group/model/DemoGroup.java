package com.yuntongxun.plugin.im.ui.group.model;

import android.database.Cursor;

import java.io.Serializable;

import com.yuntongxun.plugin.greendao3.dao.imdao.bean.ECGroupDao;

/**
 * A row of the group lists: id, name, member count, whether I am in it, and (for a search hit
 * on a member) the matching member as description. Two groups are equal when their ids are.
 */
public class DemoGroup implements Serializable {

    private String groupId;
    private String name;
    private int count;
    private boolean join;
    private String description;

    public DemoGroup() {
    }

    public DemoGroup(String groupId) {
        this.groupId = groupId;
    }

    /** Reads the group from the current row of a group table cursor. */
    public void setCursor(Cursor cursor) {
        groupId = cursor.getString(cursor.getColumnIndex(ECGroupDao.Properties.GroupId.columnName));
        name = cursor.getString(cursor.getColumnIndex(ECGroupDao.Properties.Name.columnName));
        count = cursor.getInt(cursor.getColumnIndex(ECGroupDao.Properties.Count.columnName));
        join = cursor.getInt(cursor.getColumnIndex(ECGroupDao.Properties.Joined.columnName)) == 1;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public boolean isJoin() {
        return join;
    }

    public void setJoin(boolean join) {
        this.join = join;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof DemoGroup)) return false;
        DemoGroup other = (DemoGroup) o;
        return groupId != null && groupId.equals(other.groupId);
    }

    @Override
    public int hashCode() {
        return groupId == null ? 0 : groupId.hashCode();
    }
}
