package com.yuntongxun.plugin.im.manager;

import com.yuntongxun.ecsdk.ECMessage;

/**
 * The host handles friend-request messages; it answers how it treated the message.
 */
public interface OnReceiverFriendValMsgListener {
    int onReceiverFriendValMsg(ECMessage message);
}
