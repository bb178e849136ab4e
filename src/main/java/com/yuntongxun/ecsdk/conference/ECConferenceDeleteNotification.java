/*
 * Carries the details of a conference deletion event and flattens them into a Parcel, after the
 * data written by the ECConferenceNotification superclass. The Parcel constructor reads the fields
 * in the same order writeToParcel writes them: room info, content type, start time, name, state,
 * action and operator. The two enum fields travel as ordinals, with -1 standing for null. info and
 * operator are nested Parcelables.
 */
package com.yuntongxun.ecsdk.conference;

import android.os.Parcel;
import android.os.Parcelable;

import com.yuntongxun.ecsdk.ECAccountInfo;
import com.yuntongxun.ecsdk.ECConfRoomInfo;
import com.yuntongxun.ecsdk.ECConferenceEnums;
import com.yuntongxun.ecsdk.ECConferenceEnums.ECConferenceContentType;
import com.yuntongxun.ecsdk.ECConferenceEnums.ECConferenceDeleteNotificationType;

public class ECConferenceDeleteNotification extends ECConferenceNotification {

	public static final Parcelable.Creator<ECConferenceDeleteNotification> CREATOR = new ECConferenceDeleteNotification$1();
	private ECConferenceDeleteNotificationType action;
	private String confName;
	private ECConferenceContentType contentType;
	private ECConfRoomInfo info;
	private ECAccountInfo operator;
	private String startTime;
	private int state;

	public ECConferenceDeleteNotificationType getAction() {
		return this.action;
	}

	public String getConfName() {
		return this.confName;
	}

	public ECConferenceContentType getContentType() {
		return this.contentType;
	}

	public ECConfRoomInfo getInfo() {
		return this.info;
	}

	public ECAccountInfo getOperator() {
		return this.operator;
	}

	public String getStartTime() {
		return this.startTime;
	}

	public int getState() {
		return this.state;
	}

	public void setAction(ECConferenceDeleteNotificationType action) {
		this.action = action;
	}

	public void setConfName(String confName) {
		this.confName = confName;
	}

	public void setContentType(ECConferenceContentType contentType) {
		this.contentType = contentType;
	}

	public void setInfo(ECConfRoomInfo info) {
		this.info = info;
	}

	public void setOperator(ECAccountInfo operator) {
		this.operator = operator;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public void setState(int state) {
		this.state = state;
	}

	public ECConferenceDeleteNotification() {
		// New instances default to the common content type until setContentType is called.
		this.contentType = ECConferenceEnums.ECConferenceContentType.ECConference_ContentTypeCommon;
	}

	protected ECConferenceDeleteNotification(Parcel in) {
		// The superclass reads its own fields first, matching the super.writeToParcel call at the
		// start of writeToParcel.
		super(in);
		this.contentType = ECConferenceEnums.ECConferenceContentType.ECConference_ContentTypeCommon;
		// readParcelable uses this class loader to find the nested class and returns null when
		// null was written.
		this.info = (ECConfRoomInfo) in.readParcelable(ECConfRoomInfo.class.getClassLoader());
		// An ordinal maps back through values(), so 0 gives the first declared constant, and the
		// meaning of stored values depends on the enum's declaration order. -1 restores null,
		// replacing the common default set just above.
		int tmpContentType = in.readInt();
		this.contentType = tmpContentType == -1 ? null : ECConferenceEnums.ECConferenceContentType.values()[tmpContentType];
		this.startTime = in.readString();
		this.confName = in.readString();
		this.state = in.readInt();
		int tmpAction = in.readInt();
		this.action = tmpAction == -1 ? null : ECConferenceEnums.ECConferenceDeleteNotificationType.values()[tmpAction];
		this.operator = (ECAccountInfo) in.readParcelable(ECAccountInfo.class.getClassLoader());
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeParcelable(this.info, flags);
		dest.writeInt(this.contentType == null ? -1 : this.contentType.ordinal());
		dest.writeString(this.startTime);
		dest.writeString(this.confName);
		dest.writeInt(this.state);
		dest.writeInt(this.action == null ? -1 : this.action.ordinal());
		dest.writeParcelable(this.operator, flags);
	}
}
