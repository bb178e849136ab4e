/*
 * Stand-in for the Tencent map SDK's Circle (vendor SDK, not served): a circle on the map (the accuracy of a fix).
 */
package com.tencent.mapsdk.raster.model;

public class Circle {

    private LatLng center;
    private double radius;

    public Circle(CircleOptions options) {
        this.center = options.center;
        this.radius = options.radius;
    }

    public void setCenter(LatLng center) {
        this.center = center;
    }

    public void setRadius(double radius) {
        this.radius = radius;
    }

    public double getRadius() {
        return radius;
    }
}
