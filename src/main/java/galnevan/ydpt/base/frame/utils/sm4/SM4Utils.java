package galnevan.ydpt.base.frame.utils.sm4;

import java.nio.charset.StandardCharsets;

import net.meldatec.SM4SDK.crypto.MeldatecCipher;
import net.meldatec.SM4SDK.crypto.MeldatecCipherException;
import net.meldatec.SM4SDK.crypto.cipher.MeldatecSM4Cipher;
import net.meldatec.SM4SDK.tools.Base64;

/**
 * SM4 in ECB mode with PKCS#7 padding over UTF-8 text, the cipher text in Base64: the format of
 * the hall API's encrypted request and response bodies. The key is 16 characters.
 */
public class SM4Utils {

    public static String encryptData_ECB(String secretKey, String plainText) {
        try {
            MeldatecSM4Cipher cipher = new MeldatecSM4Cipher(secretKey.getBytes(StandardCharsets.UTF_8), MeldatecCipher.ENCRYPT_MODE);
            byte[] out = cipher.doFinal(plainText.getBytes(StandardCharsets.UTF_8));
            return new String(Base64.encode(out));
        } catch (MeldatecCipherException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static String decryptData_ECB(String secretKey, String cipherText) {
        try {
            MeldatecSM4Cipher cipher = new MeldatecSM4Cipher(secretKey.getBytes(StandardCharsets.UTF_8), MeldatecCipher.DECRYPT_MODE);
            byte[] out = cipher.doFinal(Base64.decode(cipherText));
            return new String(out, StandardCharsets.UTF_8);
        } catch (MeldatecCipherException e) {
            e.printStackTrace();
            return null;
        }
    }
}
