package com.yuntongxun.plugin.im.manager;

/**
 * Tells the chat to send the file the host looked at.
 */
public interface OnSendFileMessageListener {
    void onSendFileMessage();
}
