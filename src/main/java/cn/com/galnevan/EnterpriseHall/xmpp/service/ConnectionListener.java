package cn.com.galnevan.EnterpriseHall.xmpp.service;

/**
 * Hears of XXService's connection state: 1 connecting, 0 connected and logged in, -1 failed (with the
 * reason, such as "logout").
 */
public interface ConnectionListener {

    void onLoginResult(int connectionState, String reason);
}
