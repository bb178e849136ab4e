/*
 * Stand-in for the Tencent map SDK's Marker (vendor SDK, not served): a marker on the map that can be moved.
 */
package com.tencent.mapsdk.raster.model;

public class Marker {

    private LatLng position;

    public Marker(MarkerOptions options) {
        this.position = options.getPosition();
    }

    public void setPosition(LatLng position) {
        this.position = position;
    }

    public LatLng getPosition() {
        return position;
    }
}
