/*
 * Stand-in for the secure-gateway key SDK's error texts (net.meldatec.sdk, not served).
 */
package net.meldatec.sdk.err;

public class ErrorMsg {

    public static String getCheckCipherHwError(int code) {
        switch (code) {
            case 0:
                return "";
            case -10:
                return "key not found (" + code + ")";
            case -11:
                return "key locked (" + code + ")";
            default:
                return "key error (" + code + ")";
        }
    }
}
