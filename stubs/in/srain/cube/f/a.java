/*
 * Stand-in for the obfuscated name in.srain.cube.f.a, a Base64 encoder; hands on to android.util.Base64.
 */
package in.srain.cube.f;

import android.util.Base64;

public class a {

    public static String encode(byte[] data) {
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }
}
