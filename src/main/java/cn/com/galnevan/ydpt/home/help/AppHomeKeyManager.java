/*
 * Process-wide holder for one listener that is told when the app goes to the background or comes
 * back to the foreground. onDestroy drops both the listener and the instance, so the next
 * getInstance creates a fresh manager with no listener.
 */
package cn.com.galnevan.ydpt.home.help;

public class AppHomeKeyManager {

    private static AppHomeKeyManager appHomeKeyManager;

    private AppHomeKeyManager() {
    }

    /**
     * Synchronized so that concurrent first calls cannot create two instances.
     */
    public static synchronized AppHomeKeyManager getInstance() {
        if (appHomeKeyManager == null)
            appHomeKeyManager = new AppHomeKeyManager();
        return appHomeKeyManager;
    }

    private OnAppHomeKeyListener onAppHomeKeyListener;

    public void setOnAppHomeKeyListener(OnAppHomeKeyListener onAppHomeKeyListener) {
        this.onAppHomeKeyListener = onAppHomeKeyListener;
    }

    public OnAppHomeKeyListener getOnAppHomeKeyListener() {
        return onAppHomeKeyListener;
    }

    /**
     * References already obtained from getInstance stay usable but now hold a null listener.
     */
    public void onDestroy() {
        this.onAppHomeKeyListener = null;
        appHomeKeyManager = null;
    }

    public interface OnAppHomeKeyListener {
        void onBackground(boolean isScreenOpen);

        void onForeground();
    }

}
