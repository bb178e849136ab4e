package com.yuntongxun.plugin.im.proxy.custom;

/**
 * The system's own chat partners: the message reminders pushed to the user.
 */
public enum ConversationUser {
    PUSH("zsypush", "消息提醒");

    private final String id;
    private final String name;

    ConversationUser(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
