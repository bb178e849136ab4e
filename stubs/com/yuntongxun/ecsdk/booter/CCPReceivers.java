/* Stand-in for the IM cloud SDK (com.yuntongxun.ecsdk): the SDK's own broadcast receivers. */
package com.yuntongxun.ecsdk.booter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class CCPReceivers {
    /** Watches network changes; the stand-in keeps polling whatever the network does. */
    public static class ConnectionReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
        }
    }
}
