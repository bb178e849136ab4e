package cn.com.galnevan.EnterpriseHall.plugin;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps the H5 apps' plug-in callbacks, by message id, until Home reports the message; cleared when the
 * app quits.
 */
public class PluginManager {

    private final java.util.Map<String, MessageCallback> callbacks = new java.util.concurrent.ConcurrentHashMap<String, MessageCallback>();

    private static PluginManager instance;

    private final Map<String, PluginCallback> callbacks = new HashMap<String, PluginCallback>();

    public static synchronized PluginManager getInstance() {
        if (instance == null) {
            instance = new PluginManager();
        }
        return instance;
    }

    public synchronized void addCallback(String messageId, PluginCallback callback) {
        callbacks.put(messageId, callback);
    }

    public synchronized PluginCallback getCallback(String messageId) {
        return messageId == null ? null : callbacks.get(messageId);
    }

    public synchronized void removeCallback(String messageId) {
        callbacks.remove(messageId);
    }

    public synchronized void onDestroy() {
        callbacks.clear();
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
