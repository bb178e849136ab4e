package galnevan.ydpt.base.frame.common;

/**
 * Shared-preference keys common to the platform's programs; each program adds its own.
 */
public class SPValues {

    public static final String CLIENT_TOKEN = "ClientToken";

    public static final String OLD_TOKEN = "OldToken";
}
