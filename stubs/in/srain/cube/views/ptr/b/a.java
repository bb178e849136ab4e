/*
 * Stand-in for the obfuscated name in.srain.cube.views.ptr.b.a of ultra-ptr's logger
 * in.srain.cube.views.ptr.util.PtrCLog; hands on to the served class.
 */
package in.srain.cube.views.ptr.b;

import in.srain.cube.views.ptr.util.PtrCLog;

public class a {

    public static void setLogLevel(int level) {
        PtrCLog.setLogLevel(level);
    }
}
