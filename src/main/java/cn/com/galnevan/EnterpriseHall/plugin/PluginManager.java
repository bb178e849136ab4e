package cn.com.galnevan.EnterpriseHall.plugin;

/**
 * Keeps the H5 apps' plug-in callbacks, by message id, until Home reports the message; cleared when the
 * app quits.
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

    /** Waits for the sending of the message with this id. */
    public void addCallback(String messageId, MessageCallback callback) {
        callbacks.put(messageId, callback);
    }

    public void removeCallback(String messageId) {
        callbacks.remove(messageId);
    }

    /** What Home tells when the message was sent or not: the plug-in's callback, or null. */
    public PluginCallback getCallback(String messageId) {
        final MessageCallback callback = messageId == null ? null : callbacks.get(messageId);
        if (callback == null) {
            return null;
        }
        return new PluginCallback() {
            @Override
            public void onResult(String id, int status) {
                callback.onStatus(id, status);
            }
        };
    }

    public synchronized void onDestroy() {
        callbacks.clear();
        instance = null;
    }
}
