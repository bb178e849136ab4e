package com.yuntongxun.plugin.im.proxy.custom;

/**
 * Conversations of the platform itself rather than of a person or group: their session id and the
 * name shown for them.
 */
public enum ConversationUser {

    /** The app push reminders ("message reminders"). */
    PUSH("rx_push_message", "消息提醒");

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
