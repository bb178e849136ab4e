/*
 * Holds one conference participant's account details and flattens them into an Android Parcel so
 * they can be passed between components or processes. writeToParcel and the Parcel constructor
 * must handle the same fields in the same order: account type, account id, phone number, user
 * name, invite result, role id, device type, account version. The enum fields travel as their
 * constant names and are rebuilt with valueOf. actionTime and videoSsrc are not written, so a copy
 * rebuilt from a parcel has null for both.
 */
package com.yuntongxun.ecsdk;

import android.os.Parcel;
import android.os.Parcelable;

import com.yuntongxun.ecsdk.ECConferenceEnums.ECAccountType;
import com.yuntongxun.ecsdk.ECConferenceEnums.ECAccountVersion;

/**
 * 会议中与会人账号信息实体(自定义与会人类型)
 * @see android.os.Parcelable
 */
public class ECAccountInfo implements Parcelable{
	/**
	 * Android looks up this static CREATOR field to rebuild instances from a Parcel.
	 */
	public final static Parcelable.Creator<ECAccountInfo> CREATOR = new ECAccountInfo$1();
	private ECAccountType ecAccountType = ECAccountType.ECAccountType_AppNumber;
	private ECDeviceType deviceType = ECDeviceType.UN_KNOW;
	/**
	 * Starts at -1 until setRoleId or a parcel supplies a value.
	 */
	private int roleId = -1; // 角色
	private ECAccountVersion accountVersion = ECAccountVersion.ECAccountVersion_UnKnow; // 属于服务器版本类型
	private String actionTime = null; // 与会人操作时间
	/**
	 * 与会人账号
	 */
	private String accountId;
	/**
	 * 与会人手机号
	 */
	public String phoneNumber;
	/**
	 * 与会人昵称
	 */
	public String userName;
	/**
	 * 与会人邀请信息
	 */
	private String inviteResult;

	/**
	 * 视频流Ssrc
	 */
	private String videoSsrc;

	/**
	 * 获取与会人账号
     */
	public String getAccountId() {
		return accountId;
	}

	/**
	 * 获取服务器版本类型
     */
	public ECAccountVersion getAccountVersion() {
		return accountVersion;
	}

	/**
	 * 获取与会人操作时间
     */
	public String getActionTime() {
		return actionTime;
	}

	/**
	 * 获取与会人设备类型
     */
	public ECDeviceType getDeviceType() {
		return deviceType;
	}

	/**
	 * 获取与会人账号类型
     */
	public ECAccountType getEcAccountType() {
		return ecAccountType;
	}

	/**
	 * 获取与会人邀请信息
     */
	public String getInviteResult() {
		return inviteResult;
	}

	/**
	 * 获取与会人手机号
     */
	public String getPhoneNumber() {
		return phoneNumber;
	}

	/**
	 * 获取与会人角色类型
     */
	public int getRoleId() {
		return roleId;
	}

	/**
	 * 获取与会人昵称
     */
	public String getUserName() {
		return userName;
	}

	public String getVideoSsrc() {
		return videoSsrc;
	}

	/**
	 * 设置与会人账号
     */
	public void setAccountId(String accountId) {
		this.accountId = accountId;
	}

	/**
	 * 设置与会人服务器版本类型
     */
	public void setAccountVersion(ECAccountVersion accountVersion) {
		this.accountVersion = accountVersion;
	}

	/**
	 * 设置操作时间
     */
	public void setActionTime(String actionTime) {
		this.actionTime = actionTime;
	}

	/**
	 * 设置与会人设备类型
     */
	public void setDeviceType(ECDeviceType deviceType) {
		this.deviceType = deviceType;
	}

	/**
	 * 设置与会人账号类型
     */
	public void setEcAccountType(ECAccountType ecAccountType) {
		this.ecAccountType = ecAccountType;
	}

	/**
	 * 设置与会人账号邀请信息
     */
	public void setInviteResult(String inviteResult) {
		this.inviteResult = inviteResult;
	}

	/**
	 * 设置与会人手机号
     */
	public void setPhoneNumber(String phoneNumber) {
		this.phoneNumber = phoneNumber;
	}

	/**
	 * 设置与会人角色类型
     */
	public void setRoleId(int roleId) {
		this.roleId = roleId;
	}

	/**
	 * 设置与会人昵称
     */
	public void setUserName(String userName) {
		this.userName = userName;
	}

	public void setVideoSsrc(String videoSsrc) {
		this.videoSsrc = videoSsrc;
	}

	public ECAccountInfo() {
	}
	
	/**
	 * Reads in exactly the sequence writeToParcel writes. A stored name that matches no enum
	 * constant makes valueOf throw IllegalArgumentException.
	 */
	protected ECAccountInfo(Parcel in) {
		this.ecAccountType = ECAccountType.valueOf(in.readString());
		this.accountId = in.readString();
		this.phoneNumber = in.readString();
		this.userName = in.readString();
		this.inviteResult = in.readString();
		this.roleId = in.readInt();
		this.deviceType = ECDeviceType.valueOf(in.readString());
		this.accountVersion = ECAccountVersion.valueOf(in.readString());
	}

	@Override
	public int describeContents() {
		// Returns 0 because no file descriptors are flattened into the parcel.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		if(ecAccountType != null){
			dest.writeString(ecAccountType.name());
		}
		dest.writeString(this.accountId);
		dest.writeString(this.phoneNumber);
		dest.writeString(this.userName);
		dest.writeString(this.inviteResult);
		dest.writeInt(this.roleId);
		
		if(deviceType != null){
			dest.writeString(deviceType.name());
		}
		
		if(accountVersion != null){
			dest.writeString(accountVersion.name());
		}
		
	}
	
	
}
