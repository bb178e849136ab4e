package galnevan.ydpt.base.frame.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import galnevan.ydpt.base.frame.BaseApplication;

/**
 * Application context, resources and network state for code that has no context of its own.
 */
public class UiUtil {

    public static Context getContext() {
        return BaseApplication.getApplication();
    }

    public static String getString(int resId) {
        return getContext().getString(resId);
    }

    public static int getDimens(int resId) {
        return getContext().getResources().getDimensionPixelSize(resId);
    }

    public static boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) return false;
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
