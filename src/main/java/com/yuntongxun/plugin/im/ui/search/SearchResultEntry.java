package com.yuntongxun.plugin.im.ui.search;

/**
 * One row of the global search: a section title, a contact, a group, a chat with matching
 * records, or a "more" row of a section. Entries are equal when their ids are.
 */
public class SearchResultEntry {

    public enum Type {
        TITLE, CONTACT, GROUP, CHAT_HISTORY, MORE_CONTACT, MORE_GROUP, MORE_CHAT_HISTORY
    }

    private String id;
    private String name;
    private String description;
    private String msgId;
    private int count;
    private String departmentName;
    private String up;
    private Type type;

    public SearchResultEntry() {
    }

    public SearchResultEntry(String id) {
        this.id = id;
    }

    public SearchResultEntry(Type type) {
        this.type = type;
    }

    public SearchResultEntry(String name, Type type) {
        this.name = name;
        this.type = type;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getMsgId() {
        return msgId;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public String getDepartmentName() {
        return departmentName;
    }

    public void setDepartmentName(String departmentName) {
        this.departmentName = departmentName;
    }

    public String getUp() {
        return up;
    }

    public void setUp(String up) {
        this.up = up;
    }

    public Type getType() {
        return type;
    }

    public void setType(Type type) {
        this.type = type;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof SearchResultEntry)) return false;
        SearchResultEntry other = (SearchResultEntry) o;
        return id != null && id.equals(other.id);
    }

    @Override
    public int hashCode() {
        return id == null ? 0 : id.hashCode();
    }
}
