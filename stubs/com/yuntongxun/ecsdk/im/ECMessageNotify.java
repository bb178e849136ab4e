/* Stand-in for the IM cloud SDK (com.yuntongxun.ecsdk): a notice about a message already sent: it was
 * deleted, revoked or read. It travels as a JSON object. */
package com.yuntongxun.ecsdk.im;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class ECMessageNotify implements Parcelable {

    public enum NotifyType { DELETE, REVOKE, READ }

    private final NotifyType notifyType;
    private final String msgId;
    private final String sender;
    private final String sessionId;

    public ECMessageNotify(NotifyType notifyType, String msgId, String sender, String sessionId) {
        this.notifyType = notifyType;
        this.msgId = msgId;
        this.sender = sender;
        this.sessionId = sessionId;
    }

    public NotifyType getNotifyType() { return notifyType; }
    public String getMsgId() { return msgId; }
    public String getSender() { return sender; }
    public String getSessionId() { return sessionId; }

    public static ECMessageNotify fromJson(JSONObject o) {
        NotifyType t = NotifyType.valueOf(o.optString("notifyType"));
        String msgId = o.optString("msgId", null);
        String sender = o.optString("sender", null);
        String session = o.optString("sessionId", null);
        return t == NotifyType.READ ? new ECMessageReadNotify(msgId, sender, session)
                : new ECMessageNotify(t, msgId, sender, session);
    }

    public JSONObject toJson() {
        try {
            return new JSONObject().put("notifyType", notifyType.name()).put("msgId", msgId)
                    .put("sender", sender).put("sessionId", sessionId);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public static final Creator<ECMessageNotify> CREATOR = new Creator<ECMessageNotify>() {
        @Override
        public ECMessageNotify createFromParcel(Parcel in) {
            try {
                return fromJson(new JSONObject(in.readString()));
            } catch (JSONException e) {
                return null;
            }
        }

        @Override
        public ECMessageNotify[] newArray(int size) {
            return new ECMessageNotify[size];
        }
    };

    @Override
    public int describeContents() { return 0; }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(toJson().toString());
    }
}
