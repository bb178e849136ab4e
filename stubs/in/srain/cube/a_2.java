/*
 * Stand-in for the obfuscated name in.srain.cube.a_2 of cube-sdk's in.srain.cube.Cube (library start-up);
 * hands on to the served cube-sdk class.
 */
package in.srain.cube;

import android.app.Application;

public class a_2 {

    /** Cube.onCreate */
    public static void a(Application app) {
        Cube.onCreate(app);
    }
}
