package cn.com.galnevan.EnterpriseHall.xmpp.model;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;

/**
 * One chat message: the row kept in the message table and, as JSON, the body of the XMPP message.
 */
public class ChatMessage implements Serializable {

    public enum MessageType { NORMAL, PICTURE, VOICE, VIDEO, FILE }

    public enum Direction { OUT, IN }

    /** Delivery state of a message; ordinals are stored. */
    public enum DeliveryState { DS_SENDING, DS_SUCCESS, DS_FAILED, DS_READ }

    public enum PresenceStatus { OFFLINE, ONLINE }

    private String packetId;
    private String sessionId;
    private String resource;
    private String fromWho;
    private String content;
    private int type;
    private int direction;
    private int state;
    private long time;
    private String receipt;
    private String filePath;
    private String fileSize;
    private int voiceTime;
    private String resendId;
    private String fileData;

    public String getPacketId() { return packetId; }
    public void setPacketId(String packetId) { this.packetId = packetId; }
    public String getSessionId() { return sessionId; }
    public void setSessionId(String sessionId) { this.sessionId = sessionId; }
    public String getResource() { return resource; }
    public void setResource(String resource) { this.resource = resource; }
    public String getFromWho() { return fromWho; }
    public void setFromWho(String fromWho) { this.fromWho = fromWho; }
    public String getContent() { return content; }
    public void setContent(String content) { this.content = content; }
    public int getType() { return type; }
    public void setType(int type) { this.type = type; }
    public int getDirection() { return direction; }
    public void setDirection(int direction) { this.direction = direction; }
    public int getState() { return state; }
    public void setState(int state) { this.state = state; }
    public long getTime() { return time; }
    public void setTime(long time) { this.time = time; }
    public String getReceipt() { return receipt; }
    public void setReceipt(String receipt) { this.receipt = receipt; }
    public String getFilePath() { return filePath; }
    public void setFilePath(String filePath) { this.filePath = filePath; }
    public String getFileSize() { return fileSize; }
    public void setFileSize(String fileSize) { this.fileSize = fileSize; }
    public int getVoiceTime() { return voiceTime; }
    public void setVoiceTime(int voiceTime) { this.voiceTime = voiceTime; }
    public String getResendId() { return resendId; }
    public void setResendId(String resendId) { this.resendId = resendId; }
    /** Base64 of the file a picture, voice, video or file message carries over the wire. */
    public String getFileData() { return fileData; }
    public void setFileData(String fileData) { this.fileData = fileData; }

    /** The body sent over XMPP: what the receiver needs to show and store the message. */
    public static String toJson(ChatMessage message) {
        JSONObject json = new JSONObject();
        try {
            json.put("type", message.type);
            json.put("content", message.content == null ? "" : message.content);
            json.put("time", message.time);
            if (message.packetId != null) json.put("packetId", message.packetId);
            if (message.resendId != null) json.put("resendId", message.resendId);
            if (message.filePath != null) json.put("filePath", message.filePath);
            if (message.fileSize != null) json.put("fileSize", message.fileSize);
            if (message.voiceTime > 0) json.put("voiceTime", message.voiceTime);
            if (message.fileData != null) json.put("fileData", message.fileData);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }

    /** Reads a body written by toJson; a body that is not JSON is a plain text message. */
    public static ChatMessage fromJson(String body) {
        ChatMessage message = new ChatMessage();
        if (body == null) {
            return message;
        }
        try {
            JSONObject json = new JSONObject(body);
            message.type = json.optInt("type", MessageType.NORMAL.ordinal());
            message.content = json.optString("content", "");
            message.time = json.optLong("time", System.currentTimeMillis());
            message.packetId = json.optString("packetId", null);
            message.resendId = json.optString("resendId", null);
            message.filePath = json.optString("filePath", null);
            message.fileSize = json.optString("fileSize", null);
            message.voiceTime = json.optInt("voiceTime", 0);
            message.fileData = json.optString("fileData", null);
        } catch (JSONException e) {
            message.type = MessageType.NORMAL.ordinal();
            message.content = body;
            message.time = System.currentTimeMillis();
        }
        return message;
    }
}
