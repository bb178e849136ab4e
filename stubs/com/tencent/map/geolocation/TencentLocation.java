/*
 * Stand-in for the Tencent location SDK's TencentLocation (vendor SDK, not served): a position fix.
 */
package com.tencent.map.geolocation;

public interface TencentLocation {

    double getLatitude();

    double getLongitude();

    String getProvince();

    String getAddress();

    float getAccuracy();
}
