package com.yuntongxun.plugin.location.ui;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.yuntongxun.plugin.common.R;

/**
 * The mark of the place picked from the list, pinned on the map until removed.
 */
public class RongXinPoint extends ImageView {

    public boolean mInitPoint;
    public RongXinMapView mRongXinMapView;

    public RongXinPoint(Context context, RongXinMapView mapView) {
        super(context);
        mRongXinMapView = mapView;
        setImageResource(R.drawable.location_on);
    }

    public void remove() {
        if (getParent() != null) {
            ((ViewGroup) getParent()).removeView(this);
        }
        mInitPoint = false;
    }
}
