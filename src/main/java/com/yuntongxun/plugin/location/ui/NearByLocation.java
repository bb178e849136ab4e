package com.yuntongxun.plugin.location.ui;

import com.tencent.lbssearch.object.Location;

/**
 * A place of the location picker: its name, address and point.
 */
public class NearByLocation {

    public String title;
    public String address;
    public Location location;
    /** Whether this is the place currently picked. */
    public boolean choice;
}
