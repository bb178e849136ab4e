/*
 * Stand-in for the Baidu location SDK's position (com.baidu.location, not served).
 */
package com.baidu.location;

public class BDLocation {

    /** A network position was found. */
    public static final int TypeNetWorkLocation = 161;
    /** No position could be had. */
    public static final int TypeServerError = 167;

    private final int locType;
    private final double longitude;
    private final double latitude;
    private final double altitude;
    private final String addrStr;

    public BDLocation(int locType, double longitude, double latitude, double altitude, String addrStr) {
        this.locType = locType;
        this.longitude = longitude;
        this.latitude = latitude;
        this.altitude = altitude;
        this.addrStr = addrStr;
    }

    public int getLocType() {
        return locType;
    }

    public double getLongitude() {
        return longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getAltitude() {
        return altitude;
    }

    public String getAddrStr() {
        return addrStr;
    }
}
