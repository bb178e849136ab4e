/* Stand-in for the IM cloud SDK (com.yuntongxun.ecsdk): a chat message. It travels (over the wire and in
 * parcels) as a JSON object. */
package com.yuntongxun.ecsdk;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class ECMessage implements Parcelable {

    public enum Type { NONE, TXT, VOICE, VIDEO, IMAGE, LOCATION, FILE, CALL, STATE, RICH_TEXT, CMD }

    public enum Direction { SEND, RECEIVE, DRAFT }

    public enum MessageStatus { SENDING, SUCCESS, FAILED, RECEIVE, READ }

    private long id;
    private String msgId;
    private String sessionId;
    private String form;
    private String to;
    private String nickName;
    private Type type = Type.NONE;
    private Direction direction = Direction.SEND;
    private MessageStatus msgStatus = MessageStatus.SENDING;
    private ECMessageBody body;
    private String userData;
    private long msgTime;
    private boolean isRead;
    private boolean anonymity;
    private String apsAlert;
    private String openId;
    private int offset;
    private int version;

    public static ECMessage createECMessage(Type type) {
        ECMessage m = new ECMessage();
        m.type = type;
        return m;
    }

    public long getId() { return id; }
    public void setId(long id) { this.id = id; }
    public String getMsgId() { return msgId; }
    public void setMsgId(String msgId) { this.msgId = msgId; }
    public String getSessionId() { return sessionId; }
    public void setSessionId(String sessionId) { this.sessionId = sessionId; }
    /** The sender. */
    public String getForm() { return form; }
    public void setFrom(String from) { this.form = from; }
    public String getTo() { return to; }
    public void setTo(String to) { this.to = to; }
    public String getNickName() { return nickName; }
    public void setNickName(String nickName) { this.nickName = nickName; }
    public Type getType() { return type; }
    public void setType(Type type) { this.type = type; }
    public Direction getDirection() { return direction; }
    public void setDirection(Direction direction) { this.direction = direction; }
    public MessageStatus getMsgStatus() { return msgStatus; }
    public void setMsgStatus(MessageStatus msgStatus) { this.msgStatus = msgStatus; }
    public ECMessageBody getBody() { return body; }
    public void setBody(ECMessageBody body) { this.body = body; }
    public String getUserData() { return userData; }
    public void setUserData(String userData) { this.userData = userData; }
    public long getMsgTime() { return msgTime; }
    public void setMsgTime(long msgTime) { this.msgTime = msgTime; }
    public boolean isRead() { return isRead; }
    public void setIsRead(boolean isRead) { this.isRead = isRead; }
    public boolean isAnonymity() { return anonymity; }
    public void setAnonymity(boolean anonymity) { this.anonymity = anonymity; }
    public String getApsAlert() { return apsAlert; }
    public void setApsAlert(String apsAlert) { this.apsAlert = apsAlert; }
    public String getOpenId() { return openId; }
    public void setOpenId(String openId) { this.openId = openId; }
    public int getOffset() { return offset; }
    public void setOffset(int offset) { this.offset = offset; }
    public int getVersion() { return version; }
    public void setVersion(int version) { this.version = version; }

    JSONObject toJson() {
        JSONObject o = new JSONObject();
        try {
            o.put("id", id).put("msgId", msgId).put("sessionId", sessionId).put("from", form)
                    .put("to", to).put("nickName", nickName).put("type", type.name())
                    .put("direction", direction.name()).put("msgStatus", msgStatus.name())
                    .put("userData", userData).put("msgTime", msgTime).put("isRead", isRead)
                    .put("anonymity", anonymity).put("apsAlert", apsAlert).put("openId", openId)
                    .put("offset", offset).put("version", version);
            if (body != null) o.put("body", body.toJson());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return o;
    }

    static ECMessage fromJson(JSONObject o) {
        ECMessage m = new ECMessage();
        m.id = o.optLong("id");
        m.msgId = o.optString("msgId", null);
        m.sessionId = o.optString("sessionId", null);
        m.form = o.optString("from", null);
        m.to = o.optString("to", null);
        m.nickName = o.optString("nickName", null);
        m.type = Type.valueOf(o.optString("type", Type.NONE.name()));
        m.direction = Direction.valueOf(o.optString("direction", Direction.SEND.name()));
        m.msgStatus = MessageStatus.valueOf(o.optString("msgStatus", MessageStatus.SENDING.name()));
        m.userData = o.optString("userData", null);
        m.msgTime = o.optLong("msgTime");
        m.isRead = o.optBoolean("isRead");
        m.anonymity = o.optBoolean("anonymity");
        m.apsAlert = o.optString("apsAlert", null);
        m.openId = o.optString("openId", null);
        m.offset = o.optInt("offset");
        m.version = o.optInt("version");
        m.body = ECMessageBody.fromJson(o.optJSONObject("body"));
        return m;
    }

    public static final Creator<ECMessage> CREATOR = new Creator<ECMessage>() {
        @Override
        public ECMessage createFromParcel(Parcel in) {
            try {
                return fromJson(new JSONObject(in.readString()));
            } catch (JSONException e) {
                return null;
            }
        }

        @Override
        public ECMessage[] newArray(int size) {
            return new ECMessage[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(toJson().toString());
    }

    @Override
    public String toString() {
        return toJson().toString();
    }
}
