package cn.com.galnevan.EnterpriseHall.core;

/**
 * Application-wide state holder: the network listener that Home registers.
 */
public class AppStateManager {

    private static AppStateManager instance;

    private NetworkMonitor.NetworkListener listener;

    public static synchronized AppStateManager getInstance() {
        if (instance == null) {
            instance = new AppStateManager();
        }
        return instance;
    }

    public NetworkMonitor.NetworkListener getListener() {
        return listener;
    }

    public void setListener(NetworkMonitor.NetworkListener listener) {
        this.listener = listener;
    }

    /** Forgets the listeners when the app quits. */
    public void onDestroy() {
        listener = null;
    }
}
