package com.ralnebex.redpacketsdk.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One red packet or transfer: who sends it to whom (a person or a group), the amount and its
 * state.
 */
public class RedPacketInfo implements Parcelable {
    public String redPacketId;
    public String redPacketAmount;
    public String redPacketGreeting;
    public String myAmount;
    public String tradeNo;
    public String transferTime;
    /** "SEND" or "RECEIVE". */
    public String moneyMsgDirect;
    /** 1 one-to-one, 2 group. */
    public int chatType;
    public String groupMoneyType;
    public int groupMemberCount;
    public String fromUserId;
    public String fromNickName;
    public String fromAvatarUrl;
    public String toUserId;
    public String toNickName;
    public String toAvatarUrl;
    public String toGroupId;
    public String specialNickname;
    public String specialAvatarUrl;

    public RedPacketInfo() {
    }

    protected RedPacketInfo(Parcel in) {
        redPacketId = in.readString();
        redPacketAmount = in.readString();
        redPacketGreeting = in.readString();
        myAmount = in.readString();
        tradeNo = in.readString();
        transferTime = in.readString();
        moneyMsgDirect = in.readString();
        chatType = in.readInt();
        groupMoneyType = in.readString();
        groupMemberCount = in.readInt();
        fromUserId = in.readString();
        fromNickName = in.readString();
        fromAvatarUrl = in.readString();
        toUserId = in.readString();
        toNickName = in.readString();
        toAvatarUrl = in.readString();
        toGroupId = in.readString();
        specialNickname = in.readString();
        specialAvatarUrl = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(redPacketId);
        dest.writeString(redPacketAmount);
        dest.writeString(redPacketGreeting);
        dest.writeString(myAmount);
        dest.writeString(tradeNo);
        dest.writeString(transferTime);
        dest.writeString(moneyMsgDirect);
        dest.writeInt(chatType);
        dest.writeString(groupMoneyType);
        dest.writeInt(groupMemberCount);
        dest.writeString(fromUserId);
        dest.writeString(fromNickName);
        dest.writeString(fromAvatarUrl);
        dest.writeString(toUserId);
        dest.writeString(toNickName);
        dest.writeString(toAvatarUrl);
        dest.writeString(toGroupId);
        dest.writeString(specialNickname);
        dest.writeString(specialAvatarUrl);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<RedPacketInfo> CREATOR = new Creator<RedPacketInfo>() {
        @Override
        public RedPacketInfo createFromParcel(Parcel in) {
            return new RedPacketInfo(in);
        }

        @Override
        public RedPacketInfo[] newArray(int size) {
            return new RedPacketInfo[size];
        }
    };
}
