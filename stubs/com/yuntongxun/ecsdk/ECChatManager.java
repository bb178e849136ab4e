/* Stand-in for the IM cloud SDK (com.yuntongxun.ecsdk): sends, fetches, reads, revokes and pins messages
 * through the IM relay of the stand-in server. Results come back on the main thread. */
package com.yuntongxun.ecsdk;

import android.text.TextUtils;

import com.yuntongxun.ecsdk.core.storage.StorageManager;
import com.yuntongxun.ecsdk.im.ECFileMessageBody;
import com.yuntongxun.ecsdk.im.ECImageMessageBody;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.UUID;

public class ECChatManager {

    public interface OnSendMessageListener {
        void onSendMessageComplete(ECError error, ECMessage message);

        void onProgress(String msgId, int totalByte, int progressByte);
    }

    public interface OnDownloadMessageListener {
        void onDownloadMessageComplete(ECError error, ECMessage message);

        void onProgress(String msgId, int totalByte, int progressByte);
    }

    public interface OnDeleteMessageListener {
        void onDeleteMessage(ECError error, ECMessage message);
    }

    public interface OnRevokeMessageListener {
        void onRevokeMessage(ECError error, ECMessage message);
    }

    public interface OnReadMessageListener {
        void onReadMessageResult(ECError error, ECMessage message);
    }

    public interface OnQueryMessageReadStatusListener {
        void onQueryMessageReadStatusResult(ECError error, ArrayList<ECReadMessageMember> readMembers, ArrayList<ECReadMessageMember> unReadMembers);
    }

    public interface OnSetContactToTopListener {
        void onSetContactResult(ECError error, String contact);
    }

    public interface OnGetSessionsOfTopListener {
        void onGetSessionsOfTopResult(ECError error, String[] sessions);
    }

    ECChatManager() {
    }

    /**
     * Gives the message its id, sender and time at once (status SENDING), uploads the file of a
     * file body, then hands the message to the relay. The listener hears SUCCESS or FAILED.
     */
    public ECMessage sendMessage(final ECMessage message, final OnSendMessageListener listener) {
        final String from = ECDevice.account();
        if (TextUtils.isEmpty(message.getMsgId())) {
            message.setMsgId(UUID.randomUUID().toString().replace("-", ""));
        }
        message.setFrom(from);
        message.setDirection(ECMessage.Direction.SEND);
        message.setMsgTime(System.currentTimeMillis());
        if (TextUtils.isEmpty(message.getSessionId())) message.setSessionId(message.getTo());
        if (from == null || ECDevice.getConnectState() != ECDevice.ECConnectState.CONNECT_SUCCESS) {
            message.setMsgStatus(ECMessage.MessageStatus.FAILED);
            if (listener != null) {
                EcRelay.onMain(() -> listener.onSendMessageComplete(new ECError(171139, "not connected"), message));
            }
            return message;
        }
        message.setMsgStatus(ECMessage.MessageStatus.SENDING);
        EcRelay.run(() -> {
            ECError error;
            try {
                if (message.getBody() instanceof ECFileMessageBody) {
                    ECFileMessageBody body = (ECFileMessageBody) message.getBody();
                    File local = TextUtils.isEmpty(body.getLocalUrl()) ? null : new File(body.getLocalUrl());
                    if (TextUtils.isEmpty(body.getRemoteUrl()) && local != null && local.isFile()) {
                        body.setRemoteUrl(EcRelay.upload(local));
                        if (body.getLength() <= 0) body.setLength(local.length());
                        if (TextUtils.isEmpty(body.getFileName())) body.setFileName(local.getName());
                        int total = (int) local.length();
                        if (listener != null) EcRelay.onMain(() -> listener.onProgress(message.getMsgId(), total, total));
                    }
                }
                JSONObject answer = EcRelay.post("send", EcRelay.json("account", from, "message", message.toJson()));
                error = new ECError(answer.optInt("code", EcRelay.NETWORK_ERROR), answer.optString("msg", ""));
                if (error.errorCode == 200) message.setMsgTime(answer.optLong("msgTime", message.getMsgTime()));
            } catch (Exception e) {
                error = new ECError(EcRelay.NETWORK_ERROR, String.valueOf(e.getMessage()));
            }
            message.setMsgStatus(error.errorCode == 200 ? ECMessage.MessageStatus.SUCCESS : ECMessage.MessageStatus.FAILED);
            final ECError result = error;
            if (listener != null) EcRelay.onMain(() -> listener.onSendMessageComplete(result, message));
        });
        return message;
    }

    /** Fetches the file of a file body to its local address (a cache file when it has none). */
    public void downloadMediaMessage(ECMessage message, OnDownloadMessageListener listener) {
        download(message, false, listener);
    }

    /** Fetches an image's thumbnail (the image itself when it has no thumbnail) to its local address. */
    public void downloadThumbnailMessage(ECMessage message, OnDownloadMessageListener listener) {
        download(message, true, listener);
    }

    private void download(final ECMessage message, final boolean thumbnail, final OnDownloadMessageListener listener) {
        EcRelay.run(() -> {
            ECError error;
            if (!(message.getBody() instanceof ECFileMessageBody)) {
                error = new ECError(171010, "no file in message");
            } else {
                ECFileMessageBody body = (ECFileMessageBody) message.getBody();
                String url = body.getRemoteUrl();
                if (thumbnail && body instanceof ECImageMessageBody
                        && !TextUtils.isEmpty(((ECImageMessageBody) body).getThumbnailFileUrl())) {
                    url = ((ECImageMessageBody) body).getThumbnailFileUrl();
                }
                if (TextUtils.isEmpty(url)) {
                    error = new ECError(171010, "no remote url");
                } else {
                    if (TextUtils.isEmpty(body.getLocalUrl())) {
                        String name = url.substring(url.lastIndexOf('/') + 1);
                        body.setLocalUrl(new File(StorageManager.getCachePath(), message.getMsgId() + "_" + name).getAbsolutePath());
                    }
                    try {
                        File file = new File(body.getLocalUrl());
                        EcRelay.download(url, file);
                        int total = (int) file.length();
                        if (listener != null) EcRelay.onMain(() -> listener.onProgress(message.getMsgId(), total, total));
                        error = new ECError(200, "");
                    } catch (Exception e) {
                        error = new ECError(EcRelay.NETWORK_ERROR, String.valueOf(e.getMessage()));
                    }
                }
            }
            final ECError result = error;
            if (listener != null) EcRelay.onMain(() -> listener.onDownloadMessageComplete(result, message));
        });
    }

    /** Deletes the message for this account on the relay. */
    public void deleteMessage(ECMessage message, OnDeleteMessageListener listener) {
        EcRelay.call("delete", EcRelay.json("account", ECDevice.account(), "msgId", message.getMsgId()), (error, answer) -> {
            if (listener != null) listener.onDeleteMessage(error, message);
        });
    }

    /** Revokes a message the account sent; its receivers get a REVOKE notice. */
    public void revokeMessage(ECMessage message, OnRevokeMessageListener listener) {
        EcRelay.call("revoke", EcRelay.json("account", ECDevice.account(), "msgId", message.getMsgId()), (error, answer) -> {
            if (listener != null) listener.onRevokeMessage(error, message);
        });
    }

    /** Marks a received message read; its sender gets a READ notice. */
    public void readMessage(ECMessage message, OnReadMessageListener listener) {
        EcRelay.call("read", EcRelay.json("account", ECDevice.account(), "msgId", message.getMsgId()), (error, answer) -> {
            if (error.errorCode == 200) message.setMsgStatus(ECMessage.MessageStatus.READ);
            if (listener != null) listener.onReadMessageResult(error, message);
        });
    }

    public void queryMessageReadStatus(ECMessage message, OnQueryMessageReadStatusListener listener) {
        EcRelay.call("readStatus", EcRelay.json("account", ECDevice.account(), "msgId", message.getMsgId()), (error, answer) -> {
            if (listener != null) listener.onQueryMessageReadStatusResult(error, members(answer.optJSONArray("read")), members(answer.optJSONArray("unread")));
        });
    }

    private static ArrayList<ECReadMessageMember> members(JSONArray a) {
        ArrayList<ECReadMessageMember> list = new ArrayList<>();
        for (int i = 0; a != null && i < a.length(); i++) {
            JSONObject m = a.optJSONObject(i);
            list.add(new ECReadMessageMember(m.optString("account"), m.optString("time", null)));
        }
        return list;
    }

    public void setSessionToTop(String session, boolean top, OnSetContactToTopListener listener) {
        EcRelay.call("top", EcRelay.json("account", ECDevice.account(), "session", session, "top", top), (error, answer) -> {
            if (listener != null) listener.onSetContactResult(error, session);
        });
    }

    public void getSessionsOfTop(OnGetSessionsOfTopListener listener) {
        EcRelay.call("tops", EcRelay.json("account", ECDevice.account()), (error, answer) -> {
            JSONArray a = answer.optJSONArray("sessions");
            String[] sessions = new String[a == null ? 0 : a.length()];
            for (int i = 0; i < sessions.length; i++) sessions[i] = a.optString(i);
            if (listener != null) listener.onGetSessionsOfTopResult(error, sessions);
        });
    }
}
