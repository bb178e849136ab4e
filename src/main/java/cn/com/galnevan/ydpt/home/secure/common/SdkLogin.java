package cn.com.galnevan.ydpt.home.secure.common;

/**
 * The gateway login kinds: with the key's certificate or with account and password.
 */
public enum SdkLogin {
    PASSWORD,
    CERTIFICATE
}
