/*
 * Declares the chat model operations: sending text, sending or resending a file message, and
 * creating a URL text message, each with burn and user-data flags.
 */
package com.yuntongxun.plugin.im.presentercore.model;

import com.yuntongxun.ecsdk.ECMessage;

public interface IChattingModel {

    void handleSendTextMessage(CharSequence body, String session, boolean warnBurn, boolean sendUserData, String[] remind);

    void sendFileMsg(ECMessage message, String session, boolean warnBurn, boolean sendUserData, boolean isResend);

    void handleCreateTextUrlMessage(CharSequence body, String session, boolean warnBurn, boolean sendUserData, String[] remind);
}
