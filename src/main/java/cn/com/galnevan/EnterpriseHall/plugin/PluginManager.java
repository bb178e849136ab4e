package cn.com.galnevan.EnterpriseHall.plugin;

/**
 * Keeps the H5 apps' plug-in callbacks waiting for Home; cleared when the app quits.
 */
public class PluginManager {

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
}
