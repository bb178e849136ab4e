/* Stand-in for the IM cloud SDK (com.yuntongxun.ecsdk): another device of the same account going on or off line. */
package com.yuntongxun.ecsdk;

public class ECMultiDeviceState {
    private final ECDeviceType deviceType;
    private final boolean online;

    public ECMultiDeviceState(ECDeviceType deviceType, boolean online) {
        this.deviceType = deviceType;
        this.online = online;
    }

    public ECDeviceType getDeviceType() { return deviceType; }
    public boolean isOnline() { return online; }
}
