/*
 * Stand-in for the obfuscated name in.srain.cube.f.b of cube-sdk's logger in.srain.cube.util.CLog;
 * hands on to the served class.
 */
package in.srain.cube.f;

import in.srain.cube.util.CLog;

public class b {

    public static void setLogLevel(int level) {
        CLog.setLogLevel(level);
    }

    public static void d(String tag, String msg) {
        CLog.d(tag, msg);
    }

    public static void i(String tag, String msg) {
        CLog.i(tag, msg);
    }

    public static void v(String tag, String msg) {
        CLog.v(tag, msg);
    }
}
