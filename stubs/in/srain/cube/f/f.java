/*
 * Stand-in for the obfuscated name in.srain.cube.f.f of cube-sdk's in.srain.cube.util.NetworkStatusManager
 * (network checks); hands on to the served class and to Android's ConnectivityManager.
 */
package in.srain.cube.f;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import in.srain.cube.util.NetworkStatusManager;

public class f {

    private static final f INSTANCE = new f();

    /** getInstance */
    public static f qx() {
        return INSTANCE;
    }

    /** Whether a network is connected. */
    public boolean ac(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /** NetworkStatusManager.checkIsWifi */
    public static boolean ab(Context context) {
        return NetworkStatusManager.checkIsWifi(context);
    }
}
