/*
 * Stand-in for the secure-gateway key SDK's connection message callback (net.meldatec.sdk, not served).
 */
package net.meldatec.sdk.callback;

public interface ISecConnMessage {

    void displaySecConnInfo(String info);

    /** A connection error text. */
    default void displaySecConnErr(String err) {
    }

    /** A connection notice text. */
    default void displaySecConnNotify(String notify) {
    }

    /** The gateway session switched to connected (true) or disconnected (false). */
    default void displaySecConnStatus(Boolean connected) {
    }

    /** The pending connection notice is withdrawn. */
    default void cancleConnNotify() {
    }
}
