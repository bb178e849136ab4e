/*
 * Stand-in for the Tencent location SDK's TencentLocationRequest (vendor SDK, not served): how much detail a fix should carry.
 */
package com.tencent.map.geolocation;

public class TencentLocationRequest {

    private int requestLevel;

    public static TencentLocationRequest create() {
        return new TencentLocationRequest();
    }

    public TencentLocationRequest setRequestLevel(int level) {
        this.requestLevel = level;
        return this;
    }
}
