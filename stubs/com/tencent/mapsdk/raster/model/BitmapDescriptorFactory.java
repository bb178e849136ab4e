/*
 * Stand-in for the Tencent map SDK's BitmapDescriptorFactory (vendor SDK, not served): makes marker pictures.
 */
package com.tencent.mapsdk.raster.model;

public class BitmapDescriptorFactory {

    public static BitmapDescriptor fromResource(int resId) {
        return new BitmapDescriptor(resId);
    }
}
