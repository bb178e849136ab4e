package net.meldatec.SM4SDK;

import android.Manifest;
import android.app.Application;
import android.provider.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import galnevan.ydpt.base.frame.utils.sm4.SM4Utils;
import net.meldatec.SM4SDK.crypto.MeldatecCipher;
import net.meldatec.SM4SDK.crypto.cipher.MeldatecSM4Cipher;
import net.meldatec.SM4SDK.crypto.des.DESUtil;
import net.meldatec.SM4SDK.tools.SoftKeyTools;
import cn.com.galnevan.ydpt.home.MPApplication;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * The platform home's SM4 (the hall API's body encryption) against the standard's test
 * vector and as the bodies use it, and the soft key store (DES with the device id).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MPApplication.class)
public class Sm4CryptoTest {

    private static byte[] hex(String s) {
        byte[] b = new byte[s.length() / 2];
        for (int i = 0; i < b.length; i++) b[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
        return b;
    }

    @Test
    public void sm4BlockMatchesTheStandardVectorBothWays() throws Exception {
        byte[] key = hex("0123456789abcdeffedcba9876543210");
        byte[] out = new byte[16];
        new MeldatecSM4Cipher(key, MeldatecCipher.ENCRYPT_MODE).sm4Crypt(key, 0, 16, out, 0);
        assertArrayEquals(hex("681edf34d206965e86b3e94f536e4246"), out);
        byte[] back = new byte[16];
        new MeldatecSM4Cipher(key, MeldatecCipher.DECRYPT_MODE).sm4Crypt(out, 0, 16, back, 0);
        assertArrayEquals(key, back);
    }

    @Test
    public void bodiesRoundTripAndAWrongKeyDoesNotReadThem() {
        String body = "{\"Account\":\"zhangsan\",\"Password\":\"Zs#2026pass\",\"备注\":\"十六字节边界对齐\"}";
        String key = "ydpt-hall-sm4key";
        String sealed = SM4Utils.encryptData_ECB(key, body);
        assertNotEquals(body, sealed);
        assertEquals(body, SM4Utils.decryptData_ECB(key, sealed));
        // a whole block of padding when the text fills its blocks exactly: 48 bytes, 64 Base64 characters
        assertEquals(64, SM4Utils.encryptData_ECB(key, "0123456789abcdef0123456789abcdef").length());
        String other = SM4Utils.decryptData_ECB("another-key-0000", sealed);
        assertNotEquals(body, other);
    }

    @Test
    public void softKeyStoreKeepsTheKeyEncryptedWithTheDeviceId() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        SoftKeyTools store = new SoftKeyTools(app, "soft_key");
        store.saveKey("sm4", "ydpt-hall-sm4key");
        assertNotEquals("ydpt-hall-sm4key", app.getSharedPreferences("soft_key", 0).getString("sm4", null));
        assertEquals("ydpt-hall-sm4key", store.getKey("sm4"));
        assertEquals("ydpt-hall-sm4key", new DESUtil("A1B2C3D4E5F60718").decryptStr(
                app.getSharedPreferences("soft_key", 0).getString("sm4", null)));
        store.delKey();
        assertNull(store.getKey("sm4"));
    }
}
