package com.yuntongxun.plugin.im.manager;

/**
 * Told when the user confirmed sending the previewed file.
 */
public interface OnSendFileMessageListener {

    void onSendFileMessage();
}
