/* Stand-in for the IM cloud SDK (com.yuntongxun.ecsdk): the SDK log, handed on to android.util.Log. */
package com.yuntongxun.ecsdk.core.logging;

import android.util.Log;

public class ECLogger {
    public static void debug(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void error(String tag, String msg) {
        Log.e(tag, msg);
    }
}
