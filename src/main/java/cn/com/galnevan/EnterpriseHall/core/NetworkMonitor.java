package cn.com.galnevan.EnterpriseHall.core;

/**
 * Who hears of the network coming and going (Home, through AppStateManager).
 */
public class NetworkMonitor {

    public interface NetworkListener {

        /** isLost: the network is gone (not only switched). */
        void onDisconnected(boolean isLost);

        void onConnected();
    }
}
