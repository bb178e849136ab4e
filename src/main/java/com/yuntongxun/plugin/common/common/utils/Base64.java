package com.yuntongxun.plugin.common.common.utils;

import java.nio.charset.StandardCharsets;

/**
 * Base64 of the plug-ins' user data, on android.util.Base64 without line breaks.
 */
public class Base64 {

    public static final int DEFAULT = android.util.Base64.NO_WRAP;

    public static String encode(byte[] data) {
        return android.util.Base64.encodeToString(data, DEFAULT);
    }

    public static byte[] decode(String data) {
        return android.util.Base64.decode(data, android.util.Base64.DEFAULT);
    }

    public static byte[] decode(byte[] data) {
        return decode(new String(data, StandardCharsets.US_ASCII));
    }
}
