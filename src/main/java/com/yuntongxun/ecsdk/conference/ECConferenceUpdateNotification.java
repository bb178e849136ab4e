/*
 * Carries the details of a conference update event, such as name, topic, times, a member, layout
 * and room info, and flattens them into a Parcel after the ECConferenceNotification superclass
 * data. Here action is a plain int, and contentType is the only field stored as an enum ordinal,
 * with -1 for null. The Parcel constructor must read all twenty fields in the order writeToParcel
 * writes them, so a new field has to go in at the same position in both.
 */
package com.yuntongxun.ecsdk.conference;

import android.os.Parcel;
import android.os.Parcelable;

import com.yuntongxun.ecsdk.ECAccountInfo;
import com.yuntongxun.ecsdk.ECConfRoomInfo;
import com.yuntongxun.ecsdk.ECConferenceEnums;
import com.yuntongxun.ecsdk.ECConferenceEnums.ECConferenceContentType;

public class ECConferenceUpdateNotification extends ECConferenceNotification {

	public static final Parcelable.Creator<ECConferenceUpdateNotification> CREATOR = new ECConferenceUpdateNotification$1();
	public String confName;
	public int action;
	public String confTopic;
	public String startTime;
	public String endTime;
	public ECAccountInfo member;
	public String appData;
	/**
	 * maxMember, mediaType and joinState start at -1 until a setter or a parcel supplies a value;
	 * the parcel carries -1 through unchanged.
	 */
	private int maxMember = -1;
	private String seq;
	private String sessionId;
	private String mainVenue;
	private String layoutIdx;
	private String layoutPos;
	private ECConferenceContentType contentType;
	private ECConfRoomInfo info;
	private String wbInfo;
	private String liveStartTime;
	public int state;
	private int mediaType = -1;
	private int joinState = -1;
	
	public int getJoinState() {
		return this.joinState;
	}
	
	public void setJoinState(int pJoinState) {
		this.joinState = pJoinState;
	}

	public int getMediaType() {
		return mediaType;
	}
	
	public void setMediaType(int pMediaType) {
		this.mediaType = pMediaType;
	}
	
	public int getAction() {
		return this.action;
	}

	public String getConfName() {
		return this.confName;
	}

	public String getConfTopic() {
		return this.confTopic;
	}

	public ECConferenceContentType getContentType() {
		return this.contentType;
	}

	public String getEndTime() {
		return this.endTime;
	}

	public ECConfRoomInfo getInfo() {
		return this.info;
	}

	public String getLayoutIdx() {
		return this.layoutIdx;
	}

	public String getLayoutPos() {
		return this.layoutPos;
	}

	public String getLiveStartTime() {
		return this.liveStartTime;
	}

	public String getMainVenue() {
		return this.mainVenue;
	}

	public int getMaxMember() {
		return this.maxMember;
	}

	public String getSeq() {
		return this.seq;
	}

	public String getSessionId() {
		return this.sessionId;
	}

	public String getStartTime() {
		return this.startTime;
	}

	public int getState() {
		return this.state;
	}

	public String getWbInfo() {
		return this.wbInfo;
	}

	public void setAction(int action) {
		this.action = action;
	}

	public void setConfName(String confName) {
		this.confName = confName;
	}

	public void setConfTopic(String confTopic) {
		this.confTopic = confTopic;
	}

	public void setContentType(ECConferenceContentType contentType) {
		this.contentType = contentType;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

	public void setInfo(ECConfRoomInfo info) {
		this.info = info;
	}

	public void setLayoutIdx(String layoutIdx) {
		this.layoutIdx = layoutIdx;
	}

	public void setLayoutPos(String layoutPose) {
		this.layoutPos = layoutPose;
	}

	public void setLiveStartTime(String liveStartTime) {
		this.liveStartTime = liveStartTime;
	}

	public void setMainVenue(String mainVenue) {
		this.mainVenue = mainVenue;
	}

	public void setMaxMember(int maxMember) {
		this.maxMember = maxMember;
	}

	public void setSeq(String seq) {
		this.seq = seq;
	}

	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public void setState(int state) {
		this.state = state;
	}

	public void setWbInfo(String wbInfo) {
		this.wbInfo = wbInfo;
	}

	public ECConferenceUpdateNotification() {
		// Unlike the other fields, contentType gets a non-null default here, the common content
		// type.
		this.contentType = ECConferenceEnums.ECConferenceContentType.ECConference_ContentTypeCommon;
	}

	protected ECConferenceUpdateNotification(Parcel in) {
		// The superclass takes its part of the parcel first, matching super.writeToParcel at the
		// start of writeToParcel.
		super(in);
		this.contentType = ECConferenceEnums.ECConferenceContentType.ECConference_ContentTypeCommon;
		this.info = (ECConfRoomInfo) in.readParcelable(ECConfRoomInfo.class.getClassLoader());
		this.maxMember = in.readInt();
		this.seq = in.readString();
		this.layoutIdx = in.readString();
		this.layoutPos = in.readString();
		this.mainVenue = in.readString();
		this.sessionId = in.readString();
		int tmpContentType = in.readInt();
		// -1 restores null. Any other value indexes values() by declaration order, so 0 yields the
		// first constant, and an ordinal beyond the enum's size throws
		// ArrayIndexOutOfBoundsException.
		this.contentType = tmpContentType == -1 ? null : ECConferenceContentType.values()[tmpContentType];
		// member is read as a nested ECAccountInfo, so its own field order must also match between
		// writer and reader.
		this.member = (ECAccountInfo) in.readParcelable(ECAccountInfo.class.getClassLoader());
		this.confName = in.readString();
		this.appData = in.readString();
		this.wbInfo = in.readString();
		this.liveStartTime = in.readString();
		this.state = in.readInt();
		this.startTime = in.readString();
		this.endTime = in.readString();
		this.confTopic = in.readString();
		// action, mediaType and joinState are the last three ints and come back as raw values with
		// no mapping.
		this.action = in.readInt();
		this.mediaType = in.readInt();
		this.joinState = in.readInt();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The write order here is the read order of the Parcel constructor; changing one without
		// the other shifts every field after it.
		super.writeToParcel(dest, flags);
		dest.writeParcelable(this.info, flags);
		dest.writeInt(this.maxMember);
		dest.writeString(this.seq);
		dest.writeString(this.layoutIdx);
		dest.writeString(this.layoutPos);
		dest.writeString(this.mainVenue);
		dest.writeString(this.sessionId);
		// Writes the ordinal, or -1 for null, which the constructor maps back through values().
		dest.writeInt(this.contentType == null ? -1 : this.contentType.ordinal());
		dest.writeParcelable(this.member, flags);
		dest.writeString(this.confName);
		dest.writeString(this.appData);
		dest.writeString(this.wbInfo);
		dest.writeString(this.liveStartTime);
		dest.writeInt(this.state);
		dest.writeString(this.startTime);
		dest.writeString(this.endTime);
		dest.writeString(this.confTopic);
		dest.writeInt(this.action);
		dest.writeInt(this.mediaType);
		dest.writeInt(this.joinState);
	}
}
