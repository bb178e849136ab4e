package com.ralnebex.redpacketui.netstatus;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Whether the device is online, for the screens that need the network.
 */
public class NetStatusHelper {

    /** What a screen hears when the network comes or goes. */
    public interface NetStatusCallback {
        void onNetStatusChanged(boolean connected);
    }

    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) return false;
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
