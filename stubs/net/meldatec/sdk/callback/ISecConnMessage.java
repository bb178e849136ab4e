/*
 * Stand-in for the secure-gateway key SDK's connection message callback (net.meldatec.sdk, not served).
 */
package net.meldatec.sdk.callback;

public interface ISecConnMessage {

    void displaySecConnInfo(String info);
}
