/*
 * Hashes a string with MD5 or SHA-1 and returns the digest as lowercase hex, two characters per
 * byte looked up in hexDigits.
 */
package galnevan.ydpt.base.frame.utils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5AndSHA1Util {

    private static final char[] hexDigits = {'0', '1', '2', '3', '4', '5',
            '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};

    /**
     * 获取md5
     *
     * @param message 要转换成md5的字符串
     */
    public static String getMD5(String message) {
        String md5Str = null;
        try {
            //创建一个提供信息摘要算法的对象，初始化为md5算法对象
            MessageDigest md = MessageDigest.getInstance("MD5");
            //计算后获得字节数组
            byte[] bytes = md.digest(message.getBytes());
            //把数组每一字节转换成16进制字符串
            StringBuilder buf = new StringBuilder(bytes.length << 1);
            for (int i = 0, len = bytes.length; i < len; i++) {
                // The mask is needed because bytes are signed and >> sign-extends: for byte 0x9C
                // (-100), -100 >> 4 is -7 and -7 & 0x0f is 9, giving '9'; -100 & 0x0f is 12,
                // giving 'c'.
                buf.append(hexDigits[(bytes[i] >> 4) & 0x0f]);
                buf.append(hexDigits[bytes[i] & 0x0f]);
            }

            md5Str = buf.toString();

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        // Null only if no MD5 provider exists; otherwise 32 characters for the 16-byte digest.
        return md5Str;
    }

    /**
     * 获取sha1
     *
     * @param message 要转换成sha1的字符串
     */
    public static String getSHA1(String message) {

        // Unlike getMD5, null input returns null, and any failure below is rethrown as an
        // unchecked exception instead of returning null.
        if (message == null) {
            return null;
        }

        try {
            MessageDigest digest = MessageDigest.getInstance("SHA1");
            digest.update(message.getBytes());

            byte[] bytes = digest.digest();

            final int len = bytes.length;
            final StringBuilder buf = new StringBuilder(len << 1);
            for (int i = 0; i < len; i++) {
                buf.append(hexDigits[(bytes[i] >> 4) & 0x0f]);
                buf.append(hexDigits[bytes[i] & 0x0f]);
            }
            return buf.toString();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
