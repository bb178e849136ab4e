/* Stand-in for the IM cloud SDK (com.yuntongxun.ecsdk): whether an account is online, as the server sees it. */
package com.yuntongxun.ecsdk;

public class ECUserState {
    private final String userId;
    private final boolean online;
    private final ECDeviceType deviceType;
    private final ECNetworkType networkType;

    public ECUserState(String userId, boolean online, ECDeviceType deviceType, ECNetworkType networkType) {
        this.userId = userId;
        this.online = online;
        this.deviceType = deviceType;
        this.networkType = networkType;
    }

    public String getUserId() { return userId; }
    public boolean isOnline() { return online; }
    public ECDeviceType getDeviceType() { return deviceType; }
    public ECNetworkType getNetworkType() { return networkType; }

    @Override
    public String toString() {
        return "ECUserState{userId=" + userId + ", online=" + online + ", deviceType=" + deviceType + ", networkType=" + networkType + "}";
    }
}
