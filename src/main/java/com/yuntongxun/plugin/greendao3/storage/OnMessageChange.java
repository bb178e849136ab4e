package com.yuntongxun.plugin.greendao3.storage;

/**
 * Observer of the message store: called when the messages of a session change.
 */
public interface OnMessageChange {

    void onChanged(String changeId, boolean selfChange);
}
