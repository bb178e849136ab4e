package com.yuntongxun.plugin.location.ui;

import android.content.Context;
import android.view.Gravity;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;

/**
 * The pin in the middle of the map while a location is being picked; it hops when the map has
 * been moved and a new centre is picked.
 */
public class RongXinPickPoi extends ImageView {

    public final Animation mPointTranslate;
    private double mLat;
    private double mLng;

    public RongXinPickPoi(Context context) {
        super(context);
        setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        mPointTranslate = new TranslateAnimation(0, 0, 0, -30);
        mPointTranslate.setDuration(200);
        mPointTranslate.setRepeatCount(1);
        mPointTranslate.setRepeatMode(Animation.REVERSE);
    }

    public void setLocationArrow(int resId) {
        setImageResource(resId);
    }

    public void setNewMapCenter(double lat, double lng) {
        mLat = lat;
        mLng = lng;
    }
}
