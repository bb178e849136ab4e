/* Stand-in for the IM cloud SDK (com.yuntongxun.ecsdk): a notice that a group changed. It travels as a
 * JSON object whose "type" names the kind; the kinds are the subclasses in this package. */
package com.yuntongxun.ecsdk.im.group;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class ECGroupNoticeMessage implements Parcelable {

    public enum ECGroupMessageType {
        INVITE, INVITE_ALL, JOIN, REPLY_INVITE, QUIT, DISMISS, MODIFY_GROUP, REMOVE_MEMBER, CHANGE_MEMBER_ROLE
    }

    protected final JSONObject data;

    protected ECGroupNoticeMessage(JSONObject data) {
        this.data = data;
    }

    public ECGroupMessageType getType() { return ECGroupMessageType.valueOf(data.optString("type")); }
    public String getGroupId() { return data.optString("groupId", null); }
    public String getGroupName() { return data.optString("groupName", null); }
    public String getMsgId() { return data.optString("msgId", null); }
    public long getDateCreated() { return data.optLong("dateCreated"); }

    public static ECGroupNoticeMessage fromJson(JSONObject o) {
        switch (ECGroupMessageType.valueOf(o.optString("type"))) {
            case INVITE: return new ECInviterMsg(o);
            case INVITE_ALL: return new ECBatchInviterMsg(o);
            case JOIN: return new ECJoinGroupMsg(o);
            case REPLY_INVITE: return new ECReplyInviteGroupMsg(o);
            case QUIT: return new ECQuitGroupMsg(o);
            case DISMISS: return new ECDismissGroupMsg(o);
            case MODIFY_GROUP: return new ECModifyGroupMsg(o);
            case REMOVE_MEMBER: return new ECRemoveMemberMsg(o);
            default: return new ECChangeMemberRoleMsg(o);
        }
    }

    public static final Creator<ECGroupNoticeMessage> CREATOR = new Creator<ECGroupNoticeMessage>() {
        @Override
        public ECGroupNoticeMessage createFromParcel(Parcel in) {
            try {
                return fromJson(new JSONObject(in.readString()));
            } catch (JSONException e) {
                return null;
            }
        }

        @Override
        public ECGroupNoticeMessage[] newArray(int size) {
            return new ECGroupNoticeMessage[size];
        }
    };

    @Override
    public int describeContents() { return 0; }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(data.toString());
    }

    @Override
    public String toString() {
        return data.toString();
    }
}
