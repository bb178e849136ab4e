package com.yuntongxun.plugin.common.common.utils;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES form of a password for the face-login client: AES/ECB/PKCS5Padding under the client key,
 * Base64 without line breaks.
 */
public class EncryTest {

    private static final byte[] KEY = "rx-face-login-16".getBytes(StandardCharsets.UTF_8);

    public static String aesToEncrypt(String text) {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(KEY, "AES"));
            byte[] out = cipher.doFinal(text.getBytes(StandardCharsets.UTF_8));
            return android.util.Base64.encodeToString(out, android.util.Base64.NO_WRAP);
        } catch (Exception e) {
            return null;
        }
    }
}
