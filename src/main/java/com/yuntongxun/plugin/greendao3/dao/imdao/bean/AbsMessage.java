/*
 * Holds the common fields of a message: session id, nickname, push alert text, type, direction,
 * body, status and an anonymity flag, with TXT, SEND and SENDING as the enum defaults. The fields
 * travel through an Android Parcel via writeToParcel and readFromParcel, which must keep the same
 * field order. The two buildRichBody overloads turn a preview body into a JSON string and back,
 * using the keys title, url, desc and imagePath.
 */
package com.yuntongxun.plugin.greendao3.dao.imdao.bean;

import android.os.Parcel;

import com.yuntongxun.ecsdk.ECMessage;
import com.yuntongxun.ecsdk.ECMessageBody;
import com.yuntongxun.ecsdk.im.ECPreviewMessageBody;
import com.yuntongxun.plugin.common.common.BackwardSupportUtil;
import com.yuntongxun.plugin.common.common.utils.TextUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class AbsMessage {

    protected String session;
    protected String mApsAlert;
    protected String nickName;

    protected ECMessage.Type mType = ECMessage.Type.TXT;

    protected ECMessage.Direction mDirection = ECMessage.Direction.SEND;

    protected ECMessageBody mBody;

    protected ECMessage.MessageStatus mStatus = ECMessage.MessageStatus.SENDING;

    protected boolean isAnonymity;

    public AbsMessage() {}

    /**
     * Fills every field straight from the parcel, in the order that writeToParcel writes them.
     */
    private AbsMessage(Parcel in) {
        readFromParcel(in);
    }

    public void setAnonymity(boolean mAnonymity) {
        isAnonymity = mAnonymity;
    }
    public boolean isAnonymity() {
        return isAnonymity;
    }

    public void setSessionId(String session) {
        this.session = session;
    }

    public String getSessionId() {
        return session;
    }


    public ECMessage.Type getType() {
        return mType;
    }

    public void setType(ECMessage.Type type) {
        mType = type;
    }

    public ECMessage.MessageStatus getMsgStatus() {
        return mStatus;
    }

    public void setMsgStatus(ECMessage.MessageStatus status) {
        mStatus = status;
    }

    public ECMessage.Direction getDirection() {
        return mDirection;
    }

    public void setDirection(ECMessage.Direction direction) {
        mDirection = direction;
    }

    public ECMessageBody getBody() {
        return mBody;
    }

    public void setBody(ECMessageBody body) {
        mBody = body;
    }

    /**
     * 获取昵称
     */
    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    /**
     * 获取通知
     */
    public String getApsAlert() {
        return mApsAlert;
    }

    /**
     * 保存通知
     *
     * @param apsAlert 通知
     */
    public void setApsAlert(String apsAlert) {
        this.mApsAlert = apsAlert;
    }


    public String buildRichBody(ECPreviewMessageBody richBody) {
        // A null body yields the empty object "{}". If a put fails, the error is only printed, and
        // any keys already added are kept.
        JSONObject root = new JSONObject();
        if (richBody != null) {
            try {
                root.put("title", richBody.getTitle());
                root.put("url", richBody.getUrl());
                root.put("desc", richBody.getDescContent());
                // imagePath is written only when a thumbnail URL exists, so the reverse overload
                // leaves the thumbnail unset for such JSON.
                if (richBody.getThumbnailFileUrl() != null) {
                    root.put("imagePath", richBody.getThumbnailFileUrl());
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return root.toString();
    }

    public ECPreviewMessageBody buildRichBody(String richJson) {
        // The result is never null. Null or empty input, or text that is not a JSON object, yields
        // a body with no fields set. Otherwise each key is copied only if present.
        ECPreviewMessageBody richBody = new ECPreviewMessageBody();
        if (!TextUtil.isEmpty(richJson)) {
            try {
                JSONObject json = new JSONObject(richJson);
                if (json.has("title")) {
                    richBody.setTitle(json.getString("title"));
                }
                if (json.has("url")) {
                    richBody.setUrl(json.getString("url"));
                }
                if (json.has("desc")) {
                    richBody.setDescContent(json.getString("desc"));
                }
                if (json.has("imagePath")) {
                    richBody.setThumbnailFileUrl(json.getString("imagePath"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return richBody;
    }

    public void readFromParcel(Parcel in) {
        // The reads must mirror writeToParcel exactly: three strings, type, direction, body,
        // status, then one anonymity byte. Moving any step misaligns every later read.
        session = in.readString();
        nickName = in.readString();
        mApsAlert = in.readString();
        String requestMsgType = in.readString();
        // When isNullOrNil matches, the field keeps its current default. A name that is not an
        // enum constant makes valueOf throw IllegalArgumentException.
        if (!BackwardSupportUtil.isNullOrNil(requestMsgType)) {
            mType = ECMessage.Type.valueOf(requestMsgType);
        }
        String requestDirection = in.readString();
        if (!BackwardSupportUtil.isNullOrNil(requestDirection)) {
            mDirection = ECMessage.Direction.valueOf(requestDirection);
        }

        // ECMessage's class loader is used to resolve the concrete body class stored in the
        // parcel.
        mBody = (ECMessageBody) in.readParcelable(ECMessage.class.getClassLoader());
        String status = in.readString();
        if (!BackwardSupportUtil.isNullOrNil(status)) {
            mStatus = ECMessage.MessageStatus.valueOf(status);
        }
        isAnonymity = in.readByte() != 0x00;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(BackwardSupportUtil.nullAsNil(session));
        dest.writeString(BackwardSupportUtil.nullAsNil(nickName));
        dest.writeString(BackwardSupportUtil.nullAsNil(mApsAlert));
        // A null enum is written as the same default the field starts with, so readFromParcel
        // always finds a valid constant name here.
        if (mType != null) {
            dest.writeString(mType.name());
        } else {
            dest.writeString(ECMessage.Type.TXT.name());
        }

        if (mDirection != null) {
            dest.writeString(mDirection.name());
        } else {
            dest.writeString(ECMessage.Direction.SEND.name());
        }

        dest.writeParcelable(mBody, flags);
        if (mStatus != null) {
            dest.writeString(mStatus.name());
        } else {
            dest.writeString(ECMessage.MessageStatus.SENDING.name());
        }

        // Anonymity takes one byte, 1 for true and 0 for false; on reading, any nonzero byte
        // counts as true.
        dest.writeByte((byte) (isAnonymity ? 0x01 : 0x00));
    }

}
