package cn.com.galnevan.EnterpriseHall.xmpp.util;

import java.security.SecureRandom;

/**
 * Small XMPP helpers.
 */
public class XmppUtils {

    private static final SecureRandom RANDOM = new SecureRandom();

    /** A random 16-hex-digit nonce for a login report. */
    public static String getNonce() {
        return String.format("%016x", RANDOM.nextLong());
    }
}
