package cn.com.galnevan.EnterpriseHall.util;

import android.app.Activity;

import cn.com.galnevan.EnterpriseHall.R;

/**
 * Applies the status bar look to each new activity.
 */
public class ActivityHelper {

    public static void applyStatusBar(Activity activity) {
        applyStatusBar(activity, false);
    }

    /** Phones get a transparent bar; pads the hall's blue. */
    public static void applyStatusBar(Activity activity, boolean isTablet) {
        if (isTablet) {
            StatusBarHelper.setStatusBarColor(activity, activity.getResources().getColor(R.color.blue_alpha_1), 255);
        } else {
            StatusBarHelper.setStatusBar(activity);
        }
    }

    /** Tracks a screen that does not come from BaseActivity, so quitting the app closes it too. */
    public static void addActivity(Activity activity) {
        cn.com.galnevan.EnterpriseHall.EHApplication.getInstance().activities.add(activity);
    }
}
