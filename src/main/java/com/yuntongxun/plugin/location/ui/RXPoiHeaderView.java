package com.yuntongxun.plugin.location.ui;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Locale;

/**
 * The panel under the map when a received location is viewed: its address and point.
 */
public class RXPoiHeaderView extends LinearLayout {

    private final TextView mAddress;
    private final TextView mPoint;

    public RXPoiHeaderView(Context context) {
        this(context, null);
    }

    public RXPoiHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        int pad = (int) (12 * getResources().getDisplayMetrics().density);
        setPadding(pad, pad, pad, pad);
        setBackgroundColor(Color.WHITE);
        mAddress = new TextView(context);
        mAddress.setTextColor(Color.BLACK);
        mAddress.setTextSize(16);
        addView(mAddress);
        mPoint = new TextView(context);
        mPoint.setTextColor(Color.GRAY);
        addView(mPoint);
    }

    public void setLocation(double lat, double lng, String address) {
        mAddress.setText(address);
        mPoint.setText(String.format(Locale.US, "%.6f, %.6f", lat, lng));
    }
}
