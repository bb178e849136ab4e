/*
 * Stand-in for the Tencent map SDK's BitmapDescriptor (vendor SDK, not served): the picture of a marker, by resource id.
 */
package com.tencent.mapsdk.raster.model;

public class BitmapDescriptor {

    final int resId;

    BitmapDescriptor(int resId) {
        this.resId = resId;
    }
}
