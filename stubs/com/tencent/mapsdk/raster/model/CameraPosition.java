/*
 * Stand-in for the Tencent map SDK's CameraPosition (vendor SDK, not served): where the map looks and how close.
 */
package com.tencent.mapsdk.raster.model;

public class CameraPosition {

    public final LatLng target;
    public final float zoom;

    public CameraPosition(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}
