package com.ralnebex.redpacketsdk.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A red packet or transfer as the screens pass it on: who sends it to whom, how much, and its state.
 */
public class RedPacketInfo implements Parcelable {
    /** the packet's id */
    public String redPacketId;
    /** 1 one-to-one chat, 2 group chat */
    public int chatType;
    /** SEND or RECEIVE, as the message was */
    public String moneyMsgDirect;
    /** avg, rand, randpri, member or const */
    public String groupMoneyType;
    /** sender */
    public String fromUserId;
    /** sender's name */
    public String fromNickName;
    /** sender's avatar */
    public String fromAvatarUrl;
    /** receiver */
    public String toUserId;
    /** receiver's name */
    public String toNickName;
    /** receiver's avatar */
    public String toAvatarUrl;
    /** the group of a group packet */
    public String toGroupId;
    /** members of that group */
    public int groupMemberCount;
    /** the one receiver of an exclusive packet */
    public String specialNickname;
    /** that receiver's avatar */
    public String specialAvatarUrl;
    /** that receiver's id */
    public String specialUserId;
    /** amount in yuan, such as "8.88" */
    public String redPacketAmount;
    /** shares of a group packet */
    public int totalCount;
    /** the greeting */
    public String redPacketGreeting;
    /** pay password of this payment */
    public String payPwd;
    /** the share this user got */
    public String myAmount;
    /** when it was sent or received */
    public String date;
    /** when a transfer was made */
    public String transferTime;
    /** payment number once paid */
    public String tradeNo;
    /** 0 open, 1 all taken, 2 returned */
    public int status;
    /** shares taken */
    public int takenCount;
    /** amount taken */
    public String takenAmount;

    public RedPacketInfo() {
    }

    protected RedPacketInfo(Parcel in) {
        redPacketId = in.readString();
        chatType = in.readInt();
        moneyMsgDirect = in.readString();
        groupMoneyType = in.readString();
        fromUserId = in.readString();
        fromNickName = in.readString();
        fromAvatarUrl = in.readString();
        toUserId = in.readString();
        toNickName = in.readString();
        toAvatarUrl = in.readString();
        toGroupId = in.readString();
        groupMemberCount = in.readInt();
        specialNickname = in.readString();
        specialAvatarUrl = in.readString();
        specialUserId = in.readString();
        redPacketAmount = in.readString();
        totalCount = in.readInt();
        redPacketGreeting = in.readString();
        payPwd = in.readString();
        myAmount = in.readString();
        date = in.readString();
        transferTime = in.readString();
        tradeNo = in.readString();
        status = in.readInt();
        takenCount = in.readInt();
        takenAmount = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(redPacketId);
        dest.writeInt(chatType);
        dest.writeString(moneyMsgDirect);
        dest.writeString(groupMoneyType);
        dest.writeString(fromUserId);
        dest.writeString(fromNickName);
        dest.writeString(fromAvatarUrl);
        dest.writeString(toUserId);
        dest.writeString(toNickName);
        dest.writeString(toAvatarUrl);
        dest.writeString(toGroupId);
        dest.writeInt(groupMemberCount);
        dest.writeString(specialNickname);
        dest.writeString(specialAvatarUrl);
        dest.writeString(specialUserId);
        dest.writeString(redPacketAmount);
        dest.writeInt(totalCount);
        dest.writeString(redPacketGreeting);
        dest.writeString(payPwd);
        dest.writeString(myAmount);
        dest.writeString(date);
        dest.writeString(transferTime);
        dest.writeString(tradeNo);
        dest.writeInt(status);
        dest.writeInt(takenCount);
        dest.writeString(takenAmount);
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
