package com.yuntongxun.plugin.im.ui.multi;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.view.OrientationEventListener;
import android.view.Surface;

/**
 * Follows how the device is held while a video plays, so the player can switch between portrait
 * and landscape with the device.
 */
public class ScreenSwitchUtils {

    private static ScreenSwitchUtils sInstance;

    private final Context mContext;
    private OrientationEventListener mListener;
    private boolean mIsPortrait = true;
    private int mRotation = Surface.ROTATION_0;

    private ScreenSwitchUtils(Context context) {
        mContext = context.getApplicationContext();
    }

    public static synchronized ScreenSwitchUtils init(Context context) {
        if (sInstance == null) {
            sInstance = new ScreenSwitchUtils(context);
        }
        return sInstance;
    }

    public void start(Activity activity) {
        mIsPortrait = activity.getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE;
        if (mListener == null) {
            mListener = new OrientationEventListener(mContext) {
                @Override
                public void onOrientationChanged(int orientation) {
                    if (orientation == ORIENTATION_UNKNOWN) {
                        return;
                    }
                    if (orientation > 315 || orientation < 45 || (orientation > 135 && orientation < 225)) {
                        mIsPortrait = true;
                    } else {
                        mIsPortrait = false;
                    }
                }
            };
        }
        mListener.enable();
    }

    public void stop() {
        if (mListener != null) {
            mListener.disable();
        }
    }

    public void setDeviceRotation(int rotation) {
        mRotation = rotation;
    }


    public boolean isPortrait() {
        return mIsPortrait;
    }
}
