package cn.com.galnevan.EnterpriseHall.plugin;

/**
 * Keeps the H5 apps' plug-in callbacks waiting for Home; cleared when the app quits.
 */
public class PluginManager {

    private final java.util.Map<String, MessageCallback> callbacks = new java.util.concurrent.ConcurrentHashMap<String, MessageCallback>();

    private static PluginManager instance;

    public static synchronized PluginManager getInstance() {
        if (instance == null) {
            instance = new PluginManager();
        }
        return instance;
    }

    public void onDestroy() {
        instance = null;
    }

    /** Waits for the sending of the message with this id. */
    public void addCallback(String messageId, MessageCallback callback) {
        callbacks.put(messageId, callback);
    }

    public void removeCallback(String messageId) {
        callbacks.remove(messageId);
    }
}
